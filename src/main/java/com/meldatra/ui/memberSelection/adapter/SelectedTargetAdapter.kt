/*
 * Shows the chosen share targets as fixed-width chips, each with an avatar or tag icon, a display
 * name and an optional remove button. ListAdapter diffs each submitted list with
 * SelectedTargetDiffCallback, and onBindViewHolder passes each item to ViewHolder.bind. A tap on
 * the remove button hands that item back through the onRemoveClick lambda given to the
 * constructor.
 */
package com.meldatra.ui.memberSelection.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.ItemSelectedTargetBinding

class SelectedTargetAdapter(
    private val onRemoveClick: (ShareTarget) -> Unit,
) : ListAdapter<ShareTarget, SelectedTargetAdapter.ViewHolder>(SelectedTargetDiffCallback()) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSelectedTargetBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        // Five items share the width of the list
        val itemWidth = parent.measuredWidth / 5
        // The width is set once, when the holder is created, from the parent's measured width, and
        // reused holders keep it. Integer division drops the remainder, so a 1082px list gives
        // 216px per item.
        binding.root.layoutParams = RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        return ViewHolder(binding, onRemoveClick)
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }
    
    class ViewHolder(
        private val binding: ItemSelectedTargetBinding,
        private val onRemoveClick: (ShareTarget) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        
        fun bind(target: ShareTarget) {
            if (target.isTag) {
                // A recycled holder may still have a Glide load running from an earlier non-tag
                // target, so clearing it first stops that load from replacing the tag icon.
                Glide.with(binding.ivAvatar).clear(binding.ivAvatar)
                binding.ivAvatar.setImageResource(R.drawable.ic_tag_bold)
            } else {
                GlideUtil.displayImage(
                    itemView.context,
                    target.avatar,
                    binding.ivAvatar,
                    placeholderType = if (target.isGroup) ImagePlaceholder.GROUP else ImagePlaceholder.AVATAR
                )
            }
            // When a target can't be deleted, the remove button is hidden, so its listener can't
            // be reached.
            binding.ivCancel.visibility = if (target.canDelete) View.VISIBLE else View.GONE
            // The remark name is used only when it is non-empty and differs from name.
            binding.tvName.text = if (target.remarkName.isNotEmpty() && target.remarkName != target.name) {
                target.remarkName
            } else {
                target.name
            }
            
            binding.ivCancel.setOnClickListener {
                onRemoveClick(target)
            }
        }
    }
    
    class SelectedTargetDiffCallback : DiffUtil.ItemCallback<ShareTarget>() {
        override fun areItemsTheSame(oldItem: ShareTarget, newItem: ShareTarget): Boolean {
            // Identity needs both id and isGroup, so a group and a user with the same id count as
            // different items.
            return oldItem.id == newItem.id && oldItem.isGroup == newItem.isGroup
        }
        
        override fun areContentsTheSame(oldItem: ShareTarget, newItem: ShareTarget): Boolean {
            // This relies on ShareTarget's equals, so whichever fields it compares decide whether
            // a row is rebound.
            return oldItem == newItem
        }
    }

    companion object
}
