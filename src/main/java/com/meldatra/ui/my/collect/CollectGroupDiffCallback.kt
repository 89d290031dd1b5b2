/*
 * Diffs CollectGroup lists. Two groups with the same timestamp count as the same row, whatever
 * their chat name. Contents are compared across all fields, including the nested collects list.
 */
package com.meldatra.ui.my.collect

import androidx.recyclerview.widget.DiffUtil

class CollectGroupDiffCallback : DiffUtil.ItemCallback<CollectGroup>() {
    override fun areItemsTheSame(oldItem: CollectGroup, newItem: CollectGroup): Boolean {
        return oldItem.timestamp == newItem.timestamp
    }

    override fun areContentsTheSame(oldItem: CollectGroup, newItem: CollectGroup): Boolean {
        return oldItem == newItem
    }
}
