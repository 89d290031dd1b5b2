/*
 * Shows common groups as RecyclerView rows: submitted lists are diffed by id and content, each row
 * shows the group's image and name, and a tap on a row passes that row's current group to
 * onGroupClick.
 */
package com.meldatra.ui.user

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.databinding.ItemCommonGroupBinding

class GroupListAdapter(
    private val onGroupClick: (CommonGroup) -> Unit
) : ListAdapter<CommonGroup, GroupListAdapter.GroupViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = ItemCommonGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GroupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class GroupViewHolder(
        private val binding: ItemCommonGroupBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        
        /**
         * Updated on each bind, so the click listener created once in init reports whichever group
         * this recycled holder shows now; it is null before the first bind, and a tap then does
         * nothing.
         */
        private var group: CommonGroup? = null

        init {
            binding.root.setOnClickListener { 
                group?.let { onGroupClick(it) }
            }
        }

        fun bind(group: CommonGroup) {
            this.group = group
            
            GlideUtil.loadImage(
                context = binding.root.context,
                url = group.groupImg,
                imageView = binding.ivGroupAvatar,
                placeholderType = ImagePlaceholder.GROUP
            )
            
            binding.tvGroupName.text = group.groupName
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CommonGroup>() {
            // Equal ids mean the same row, so a changed name or image is treated as an update of
            // that row rather than a removal and an insert.
            override fun areItemsTheSame(oldItem: CommonGroup, newItem: CommonGroup): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: CommonGroup, newItem: CommonGroup): Boolean {
                // Uses CommonGroup's equals, and a false result makes the adapter rebind that row.
                return oldItem == newItem
            }
        }
    }
}
