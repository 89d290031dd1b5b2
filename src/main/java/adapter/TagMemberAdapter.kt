/*
 * Keeps the unfiltered list and the current query side by side, and always hands ListAdapter the
 * filtered result of the two. A new list therefore keeps the active filter, and a new query reuses
 * the last list. DiffUtil matches rows by memberId and rebinds a row only when its member no
 * longer equals the old value. Each row shows the avatar and nickname, and only its remove icon is
 * clickable.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.TagMember
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.databinding.ItemSelectedTargetBinding

/**
 * The members of one contact tag. submitList sets the full list; filter shows only the members
 * whose nickname contains the query (ignoring case). Tapping a row's remove icon reports that
 * member to onRemoveClick.
 */
class TagMemberAdapter(
    private val onRemoveClick: (TagMember) -> Unit,
) : ListAdapter<TagMember, TagMemberAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TagMember>() {
            override fun areItemsTheSame(oldItem: TagMember, newItem: TagMember): Boolean =
                oldItem.memberId == newItem.memberId

            override fun areContentsTheSame(oldItem: TagMember, newItem: TagMember): Boolean =
                oldItem == newItem
        }
    }

    /**
     * The last list given to submitList. filter narrows what is shown but never replaces this
     * list.
     */
    private var allMembers: List<TagMember> = emptyList()
    /**
     * Set only by filter, already trimmed. An empty query shows everyone, so a query of only
     * spaces clears the filter.
     */
    private var query: String = ""

    override fun submitList(list: List<TagMember>?) {
        // A null list is kept as empty. Example: with query "an", submitting [Ann, Bob] shows only
        // Ann.
        allMembers = list.orEmpty()
        super.submitList(filtered())
    }

    fun filter(query: String) {
        this.query = query.trim()
        super.submitList(filtered())
    }

    /**
     * filter keeps the order of allMembers. A query that matches no nickname shows an empty list.
     */
    private fun filtered(): List<TagMember> =
        if (query.isEmpty()) allMembers
        else allMembers.filter { it.nickName.contains(query, ignoreCase = true) }

    inner class ViewHolder(private val binding: ItemSelectedTargetBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(member: TagMember) {
            GlideUtil.loadImage(itemView.context, member.headImg, binding.ivAvatar, true)
            binding.tvName.text = member.nickName
            // The listener captures the member bound last, so a recycled row reports its current
            // member.
            binding.ivCancel.setOnClickListener { onRemoveClick(member) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemSelectedTargetBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
