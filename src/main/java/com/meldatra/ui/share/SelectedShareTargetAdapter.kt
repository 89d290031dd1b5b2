/*
 * Shows the currently selected share targets as avatar-and-name rows, each with an optional remove
 * button. The caller passes a removal callback at construction, onCreateViewHolder hands it to
 * every view holder, and bind wires it to that row's cancel icon. New lists go through
 * ListAdapter's submitList, where the diff callback matches rows by id plus group flag and rebinds
 * a row when its contents differ.
 */
package com.meldatra.ui.share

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
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.databinding.ItemSelectedTargetBinding

/**
 * Adapter for displaying the selected share targets
 */
class SelectedShareTargetAdapter(
    private val removeClickListener: (ShareTarget) -> Unit
) : ListAdapter<ShareTarget, SelectedShareTargetAdapter.SelectedTargetViewHolder>(SelectedTargetDiffCallback()) {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedTargetViewHolder {
        val binding = ItemSelectedTargetBinding.inflate(
            LayoutInflater.from(parent.context), parent, false)
        return SelectedTargetViewHolder(binding, removeClickListener)
    }
    
    override fun onBindViewHolder(holder: SelectedTargetViewHolder, position: Int) {
        val target = getItem(position)
        holder.bind(target)
    }
    
    class SelectedTargetViewHolder(
        private val binding: ItemSelectedTargetBinding,
        private val removeClickHandler: (ShareTarget) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every view is set on each bind because holders are reused across rows, and a stale
         * image, visibility or listener from an earlier target would otherwise remain.
         */
        fun bind(shareTarget: ShareTarget) {
            // Load avatar - special handling for tag icon
            if (shareTarget.isTag) {
                // Display tag icon instead of avatar
                Glide.with(binding.ivAvatar).clear(binding.ivAvatar)
                // The icon is set after the Glide clear above, so a late avatar load for a
                // recycled row cannot replace the tag icon.
                binding.ivAvatar.setImageResource(DrawableResourceIds.ic_tag_bold)
            } else {
                // Group targets get the group placeholder, all other non-tag targets the avatar
                // placeholder.
                GlideUtil.displayImage(itemView.context, shareTarget.avatar, binding.ivAvatar,
                    placeholderType = if (shareTarget.isGroup) ImagePlaceholder.GROUP else ImagePlaceholder.AVATAR)
            }


            // Targets with canDelete false show no cancel button and cannot be removed from this
            // row; the name below prefers a non-empty remark name only when it differs from the
            // plain name.
            binding.ivCancel.visibility = if(shareTarget.canDelete) View.VISIBLE else View.GONE
            // Set name
            binding.tvName.text = if(shareTarget.remarkName.isNotEmpty() && shareTarget.remarkName != shareTarget.name) shareTarget.remarkName else shareTarget.name
            
            // Set click listener for cancel button
            binding.ivCancel.setOnClickListener {
                // The lambda captures this bind's target, so a recycled holder reports the row it
                // currently shows.
                removeClickHandler(shareTarget)
            }
        }
    }
    
    /**
     * DiffUtil callback for selected targets
     */
    class SelectedTargetDiffCallback : DiffUtil.ItemCallback<ShareTarget>() {
        override fun areItemsTheSame(oldItem: ShareTarget, newItem: ShareTarget): Boolean {
            // Identity is id plus isGroup, so a user and a group that share an id stay separate
            // rows.
            return oldItem.id == newItem.id && oldItem.isGroup == newItem.isGroup
        }
        
        override fun areContentsTheSame(oldItem: ShareTarget, newItem: ShareTarget): Boolean {
            // Uses ShareTarget's equals, so the row rebinds whenever that reports any difference.
            return oldItem == newItem
        }
    }
}
