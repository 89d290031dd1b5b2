/*
 * Lists group admins in a RecyclerView, binding each GroupUser to a GroupMemberView and sending
 * its user and role taps to the two constructor callbacks. ListAdapter diffs each submitted list
 * with GroupUserDiffCallback, matching rows by userId and rebinding a row only when one of the
 * compared fields changes.
 */
package com.meldatra.ui.chat.groupDetail.management

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.sdk.databinding.ItemGroupAdminBinding
import com.meldatra.ui.common.widget.GroupMemberView

class GroupAdminAdapter(
    private val onNavigationUserClick: (GroupUser) -> Unit,
    private val onRoleClick: (GroupUser) -> Unit
) : ListAdapter<GroupUser, GroupAdminAdapter.AdminViewHolder>(GroupUserDiffCallback()) {

    inner class AdminViewHolder(val binding: ItemGroupAdminBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(admin: GroupUser) {
            binding.groupMemberView.setMemberInfo(admin, false)
            // Listeners are set again on every bind, so a recycled holder reports the user it now
            // shows; null users coming from the view are ignored.
            binding.groupMemberView.setNavigationUserListener {
                it?.let { onNavigationUserClick(it) }
            }
            binding.groupMemberView.setOnRoleClickListener {
                it?.let { onRoleClick(it) }
            }
            // The divider view is visible only on the owner's row and hidden on every other row.
            binding.viewLine.isVisible = admin.isOwner
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AdminViewHolder {
        val binding = ItemGroupAdminBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AdminViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: AdminViewHolder,
        position: Int
    ) {
        holder.bind(getItem(position))
    }

    class GroupUserDiffCallback : DiffUtil.ItemCallback<GroupUser>() {

        override fun areItemsTheSame(oldItem: GroupUser, newItem: GroupUser): Boolean {
            // Identity is userId alone, so an edited admin counts as the same row and is updated
            // in place rather than removed and reinserted.
            return oldItem.userId == newItem.userId
        }

        /**
         * Only these six fields are compared; a change confined to any other field, even one bind
         * reads, does not rebind the row.
         */
        override fun areContentsTheSame(oldItem: GroupUser, newItem: GroupUser): Boolean {
            return oldItem.userId == newItem.userId
                    && oldItem.userNickName == newItem.userNickName
                    && oldItem.groupMemberName == newItem.groupMemberName
                    && oldItem.remarkName == newItem.remarkName
                    && oldItem.userHeadImg == newItem.userHeadImg
                    && oldItem.role == newItem.role
        }
    }
}
