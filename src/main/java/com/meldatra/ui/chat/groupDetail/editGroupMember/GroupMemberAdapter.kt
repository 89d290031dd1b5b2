/*
 * Shows group members in a RecyclerView list. Rows are matched by member userId, and each row is
 * bound from the current canManage flag and two lookups keyed by openIMUserID. Each row view's
 * click events go to the four constructor callbacks. After changing a lookup, callers must call
 * the matching notify method so visible rows query it again. Badge-only refreshes do a partial
 * bind, and any other payload leads to a full bind.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.OnlineStatusDisplay
import com.meldatra.sdk.databinding.ItemGroupMemberBinding

class GroupMemberAdapter(
    private val onMuteClick: (Long, Boolean) -> Unit,
    private val onRemoveClick: (Long) -> Unit,
    private val oaNavigationUserClick: (GroupUser) -> Unit,
    private val onRoleCLick: (GroupUser) -> Unit
) : ListAdapter<GroupMemberSearchRow, GroupMemberAdapter.ViewHolder>(GroupMemberDiffCallback()) {

    var canManage: Boolean = false
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            // Every row shows or hides its controls based on this flag at bind time, so all rows
            // must be rebound.
            notifyDataSetChanged()
        }

    /**
     * The lookups are read only while binding, so replacing one has no visible effect until a
     * notify method or a rebind runs.
     */
    var businessBadgeLookup: (String) -> Boolean = { false }

    var onlineDisplayLookup: (String) -> OnlineStatusDisplay? = { null }

    fun notifyBusinessBadgeChanged() {
        if (itemCount > 0) {
            // The payload lets the three-argument onBindViewHolder refresh only the badge instead
            // of the whole row.
            notifyItemRangeChanged(0, itemCount, BUSINESS_BADGE_PAYLOAD)
        }
    }

    fun notifyOnlineStatusChanged() {
        if (itemCount > 0) {
            // This payload has no branch of its own, so each row falls through to a full bind,
            // which queries onlineDisplayLookup again.
            notifyItemRangeChanged(0, itemCount, ONLINE_STATUS_PAYLOAD)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemGroupMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * RecyclerView can merge pending payloads. For example, [badge, badge] takes the partial path,
     * while [badge, online_status] does a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads.all { it == BUSINESS_BADGE_PAYLOAD }) {
            // Only the badge changed: update it without rebinding the whole row
            holder.bindBusinessBadge(getItem(position))
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    inner class ViewHolder(
        private val binding: ItemGroupMemberBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.groupMemberView.setOnMuteClickListener { userId, isMute ->
                onMuteClick.invoke(userId, isMute)
            }
            binding.groupMemberView.setOnRemoveClickListener { userId ->
                onRemoveClick.invoke(userId)
            }
            binding.groupMemberView.setNavigationUserListener {
                // A null user from the view is dropped and not forwarded.
                it?.let(oaNavigationUserClick)
            }
            binding.groupMemberView.setOnRoleClickListener {
                onRoleCLick.invoke(it)
            }
        }

        fun bind(row: GroupMemberSearchRow) {
            binding.groupMemberView.setMemberInfo(
                user = row.member,
                showControls = canManage,
                onlineDisplay = onlineDisplayLookup(row.member.openIMUserID),
                matchedNames = row.secondaryText,
                businessBadgeVisible = businessBadgeLookup(row.member.openIMUserID)
            )
        }

        fun bindBusinessBadge(row: GroupMemberSearchRow) {
            binding.groupMemberView.setBusinessBadgeVisible(
                businessBadgeLookup(row.member.openIMUserID)
            )
        }
    }

    private class GroupMemberDiffCallback : DiffUtil.ItemCallback<GroupMemberSearchRow>() {
        override fun areItemsTheSame(oldItem: GroupMemberSearchRow, newItem: GroupMemberSearchRow): Boolean {
            // Identity is by userId, so a member whose other fields change is updated in place
            // rather than removed and reinserted.
            return oldItem.member.userId == newItem.member.userId
        }

        override fun areContentsTheSame(oldItem: GroupMemberSearchRow, newItem: GroupMemberSearchRow): Boolean {
            // The canManage flag and the lookups are not part of this comparison, so changes to
            // them need the notify calls.
            return oldItem == newItem
        }
    }

    companion object {
        private const val BUSINESS_BADGE_PAYLOAD = "business_badge"
        private const val ONLINE_STATUS_PAYLOAD = "online_status"
    }
}
