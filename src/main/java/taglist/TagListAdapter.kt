package taglist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.util.highlightText
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.databinding.ItemGroupMemberInfoBinding

/**
 * Mention candidates shown while typing "@" in a group chat. Names come from resolveName (given
 * the member's display name and user id) with the current keyword highlighted; tapping a row
 * reports the member to onMemberClick.
 */
class TagListAdapter(
    private val onMemberClick: (GroupUser) -> Unit,
    private val resolveName: (String, Long) -> String,
) : ListAdapter<GroupUser, TagListAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GroupUser>() {
            override fun areItemsTheSame(oldItem: GroupUser, newItem: GroupUser): Boolean =
                oldItem.userId == newItem.userId

            override fun areContentsTheSame(oldItem: GroupUser, newItem: GroupUser): Boolean =
                oldItem == newItem
        }
    }

    private var keyword: String = ""

    /** Takes effect on the next bind. */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    inner class ViewHolder(private val binding: ItemGroupMemberInfoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(user: GroupUser) {
            GlideUtil.loadImage(itemView.context, user.userHeadImg ?: "", binding.ivAvatar, true)
            binding.tvName.text = resolveName(user.displayName, user.userId)
                .highlightText(keyword, itemView.context)
            binding.tvRole.visibility = View.GONE
            binding.root.setOnClickListener { onMemberClick(user) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemGroupMemberInfoBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
