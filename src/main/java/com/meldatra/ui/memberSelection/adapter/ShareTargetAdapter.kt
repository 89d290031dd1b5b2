/*
 * Lists share targets that the user can pick. Tag items get a compact row, and all other items get
 * a row with an avatar and an optional search-match subtitle. getItemViewType chooses the row by
 * isTag. Selection isn't stored here: a tap passes a copy of the item, with selected flipped, to
 * onItemClick, and the checkbox changes only when a list holding the updated item is submitted and
 * rebound. The limit and the selected count come from outside; a limit of 0 or less switches the
 * check off.
 */
package com.meldatra.ui.memberSelection.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.ItemShareTagBinding
import com.meldatra.sdk.databinding.ItemShareTargetBinding

class ShareTargetAdapter(
    private val onItemClick: (ShareTarget, Boolean) -> Unit,
    private var limit: Int,
    private val currentSelectedCount: () -> Int = { 0 },
    private val limitCallback: ((Int) -> Unit)?
) : ListAdapter<ShareTarget, RecyclerView.ViewHolder>(ShareTargetDiffCallback()) {

    // Matched member names shown while searching, keyed by the matched member's user id
    private var groupSearchSubtitles: Map<Long, String> = emptyMap()

    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).isTag) VIEW_TYPE_TAG else VIEW_TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TAG -> {
                val binding = ItemShareTagBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                // The limit given here is only a starting value. onBindViewHolder overwrites
                // holder.limit with the adapter's current limit on every bind.
                TagViewHolder(binding, onItemClick, limit, currentSelectedCount, limitCallback)
            }
            else -> {
                val binding = ItemShareTargetBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                NormalViewHolder(binding, onItemClick, limit, currentSelectedCount, limitCallback)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is TagViewHolder -> {
                holder.limit = limit
                holder.bind(item)
            }
            is NormalViewHolder -> {
                holder.limit = limit
                // Items with no entry get an empty string, and bind then hides the subtitle.
                val searchSubtitle = groupSearchSubtitles[item.id]
                holder.bind(item, searchSubtitle ?: "")
            }
        }
    }

    fun setGroupSearchSubtitles(subtitles: Map<Long, String>) {
        // Equal maps return early, so repeating the same matches doesn't rebind every row. Storing
        // a copy made by toMap means later changes to the caller's map don't affect the rows.
        if (groupSearchSubtitles == subtitles) return
        groupSearchSubtitles = subtitles.toMap()
        // Subtitles live outside the items, so DiffUtil can't see them change. Every row is
        // rebound because any item may gain or lose a subtitle.
        notifyItemRangeChanged(0, itemCount)
    }

    fun updateLimit(newLimit: Int) {
        if (limit != newLimit) {
            limit = newLimit
            // A full refresh sends the new limit into every holder through onBindViewHolder.
            // Without it, bound holders would keep checking the old limit until they are rebound.
            notifyDataSetChanged()
        }
    }

    class NormalViewHolder(
        private val binding: ItemShareTargetBinding,
        private val onItemClick: (ShareTarget, Boolean) -> Unit,
        internal var limit: Int,
        private val currentSelectedCount: () -> Int,
        private val limitCallback: ((Int) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(target: ShareTarget, matchedNames: String) {
            // The remark name is used only when it is non-empty and differs from name.
            binding.tvName.text = if (target.remarkName.isNotEmpty() && target.remarkName != target.name) target.remarkName else target.name

            binding.tvMatchedName.text = matchedNames
            binding.tvMatchedName.contentDescription = matchedNames
            // An empty match string sets the subtitle to GONE, so it takes no space.
            binding.tvMatchedName.visibility = if (matchedNames.isNotEmpty()) View.VISIBLE else View.GONE

            // The avatar is made visible again on each bind.
            binding.ivAvatar.visibility = View.VISIBLE
            GlideUtil.displayImage(
                itemView.context,
                target.avatar,
                binding.ivAvatar,
                placeholderType = if (target.isGroup) ImagePlaceholder.GROUP else ImagePlaceholder.AVATAR
            )
            setupClickListener(target)
        }

        private fun setupClickListener(target: ShareTarget) {
            // A disabled root view doesn't perform clicks, so disabled rows never reach
            // handleItemClick even though a listener is set.
            binding.root.isEnabled = target.enable
            
            if (!target.enable) {
                // Disabled items show a grey circle instead of a checkbox
                binding.ivSelected.setImageResource(R.drawable.bg_circle_b3bacb)
            } else {
                updateSelectedState(target.selected)
            }
            
            binding.root.setOnClickListener {
                handleItemClick(target)
            }
        }

        private fun handleItemClick(target: ShareTarget) {
            // The listener captures the target from the last bind, so selected is the state shown
            // at that time.
            val selected = !target.selected
            // The limit only applies when selecting, not when deselecting
            if (!target.selected && limit > 0 && currentSelectedCount() >= limit) {
                // This runs only when selecting. Example: with limit 9 and currentSelectedCount()
                // returning 9, limitCallback gets 9 and onItemClick is skipped. The count is read
                // at click time, not at bind time.
                limitCallback?.invoke(limit)
                return
            }
            // Nothing is redrawn here. The checkbox changes only after a list holding this copy is
            // submitted and the row is rebound.
            onItemClick(target.copy(selected = selected), selected)
        }

        private fun updateSelectedState(selected: Boolean) {
            binding.ivSelected.setImageResource(
                if (selected) R.drawable.checkbox_checked
                else R.drawable.checkbox_unchecked
            )
        }
    }

    // Follows the same enable, limit and click rules as NormalViewHolder, but has no avatar or
    // subtitle.
    class TagViewHolder(
        private val binding: ItemShareTagBinding,
        private val onItemClick: (ShareTarget, Boolean) -> Unit,
        internal var limit: Int,
        private val currentSelectedCount: () -> Int,
        private val limitCallback: ((Int) -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(target: ShareTarget) {
            // Tags always show name; remarkName is not used for them.
            binding.tvName.text = target.name
            setupClickListener(target)
        }
        
        private fun setupClickListener(target: ShareTarget) {
            binding.root.isEnabled = target.enable
            
            if (!target.enable) {
                // Disabled items show a grey circle instead of a checkbox
                binding.ivSelected.setImageResource(R.drawable.bg_circle_b3bacb)
            } else {
                updateSelectedState(target.selected)
            }
            
            binding.root.setOnClickListener {
                handleItemClick(target)
            }
        }

        private fun handleItemClick(target: ShareTarget) {
            val selected = !target.selected
            // The limit only applies when selecting, not when deselecting
            if (!target.selected && limit > 0 && currentSelectedCount() >= limit) {
                limitCallback?.invoke(limit)
                return
            }
            onItemClick(target.copy(selected = selected), selected)
        }
        
        private fun updateSelectedState(selected: Boolean) {
            binding.ivSelected.setImageResource(
                if (selected) R.drawable.checkbox_checked
                else R.drawable.checkbox_unchecked
            )
        }
    }

    class ShareTargetDiffCallback : DiffUtil.ItemCallback<ShareTarget>() {
        override fun areItemsTheSame(oldItem: ShareTarget, newItem: ShareTarget): Boolean {
            // isTag is part of identity as well, so a tag and a target with the same id and
            // isGroup are never treated as the same item across the two view types.
            return oldItem.id == newItem.id && oldItem.isGroup == newItem.isGroup && oldItem.isTag == newItem.isTag
        }

        override fun areContentsTheSame(oldItem: ShareTarget, newItem: ShareTarget): Boolean {
            // This relies on ShareTarget's equals, so a changed selected or enable value rebinds
            // the row only if equals compares that field.
            return oldItem == newItem
        }
    }

    companion object {
        private const val VIEW_TYPE_NORMAL = 0
        private const val VIEW_TYPE_TAG = 1
    }
}
