/*
 * Shows groups as rows in a RecyclerView, each with the group name, a round avatar and a divider
 * that is hidden on the last row. The ListAdapter base diffs each submitted list through
 * DiffCallback. onCreateViewHolder inflates a row and hands it the click callback, and
 * onBindViewHolder tells the holder whether its row is the last one.
 */
package com.meldatra.ui.contacts.groups

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.databinding.ItemGroupBinding

class GroupAdapter(
    private val onGroupClick: (Group) -> Unit
) : ListAdapter<Group, GroupAdapter.GroupViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = ItemGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GroupViewHolder(binding, onGroupClick)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        // The last row is judged against the current item count: with 5 items, only position 4
        // gets isLast = true and loses its divider.
        val isLast = position == itemCount - 1
        holder.bind(getItem(position), isLast)
    }

    class GroupViewHolder(
        private val binding: ItemGroupBinding,
        private val onGroupClick: (Group) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * A new listener is set on every bind, so a recycled holder always reports the group it
         * currently shows.
         */
        fun bind(group: Group, isLast: Boolean) {
            // 群名
            binding.tvTitle.text = group.groupName

            // 群头像
            GlideUtil.displayImage(
                binding.root.context,
                group.groupImg ?: "",
                binding.ivImg,
                transformCircle = true,
                placeholderType = ImagePlaceholder.GROUP
            )

            // 点击事件
            binding.root.setOnClickListener {
                onGroupClick(group)
            }

            // 分割线（最后一项隐藏）
            binding.divider.visibility = if (isLast) View.GONE else View.VISIBLE
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<Group>() {
        override fun areItemsTheSame(oldItem: Group, newItem: Group): Boolean {
            // Rows count as the same item when their ids match, even if other fields changed.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Group, newItem: Group): Boolean {
            // Contents are compared with Group's equals, so any field change that equals sees
            // makes DiffUtil rebind the row.
            return oldItem == newItem
        }
    }
}
