/*
 * Shows group invitations in a RecyclerView list whose rows depend on a shared role string. The
 * adapter holds the role and three click callbacks and hands them to the view holder on every
 * bind. Rows are matched by invitation ID and compared by equals, so submitting a new list rebinds
 * only changed rows. Each bind uses the role to pick the title, avatar and subtitle. A status
 * label appears for non-pending invitations, and action buttons appear only for pending ones.
 */
package com.meldatra.ui.contacts.groupInvitation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.openim.api.model.GroupInvitationDto
import com.meldatra.sdk.DrawableResources
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemGroupInvitationBinding

/**
 * Dual-role (inviter/invitee) group invitation list adapter.
 *
 * In invitee mode (default): shows "Accept"/"Reject" buttons for pending invitations.
 * In inviter mode: shows the "Revoke" button for pending sent invitations.
 */
class GroupInvitationListAdapter(
    private val onAccept: (GroupInvitationDto) -> Unit,
    private val onReject: (GroupInvitationDto) -> Unit,
    private val onRevoke: (GroupInvitationDto) -> Unit,
) : ListAdapter<GroupInvitationDto, GroupInvitationListAdapter.GroupInvitationViewHolder>(
    GroupInvitationDiffCallback(),
) {
    /** Current display mode — either "invitee" (received) or "inviter" (sent). */
    var role: String = "invitee"

    class GroupInvitationViewHolder(
        private val binding: ItemGroupInvitationBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Any role other than "inviter" gets the group-centric title and avatar, but only the
         * exact values "invitee" or "inviter" turn on action buttons.
         */
        fun bind(
            dto: GroupInvitationDto,
            role: String,
            onAccept: (GroupInvitationDto) -> Unit,
            onReject: (GroupInvitationDto) -> Unit,
            onRevoke: (GroupInvitationDto) -> Unit,
        ) {
            val context = binding.root.context
            // A null or blank name falls back to the raw ID; for example, a groupName of "  "
            // displays the groupID.
            val displayGroupName = dto.groupName?.takeIf { it.isNotBlank() } ?: dto.groupID
            val displayInviterName = dto.inviterNickname?.takeIf { it.isNotBlank() } ?: dto.inviterUserID
            val displayInviteeName = dto.inviteeNickname?.takeIf { it.isNotBlank() } ?: dto.inviteeUserID

            // In inviter mode, show invitee info; in invitee mode, show group info
            val displayFaceURL = if (role == "inviter") dto.inviteeFaceURL else dto.groupFaceURL
            val displayTitle = if (role == "inviter") displayInviteeName else displayGroupName
            val defaultAvatarRes = if (role == "inviter") DrawableResources.headimg else DrawableResources.default_group_head

            // Avatar
            binding.tvGroupName.text = displayTitle
            val placeholder = if (role == "inviter") ImagePlaceholder.AVATAR else ImagePlaceholder.GROUP
            // A null or blank URL skips Glide and sets the local default drawable directly.
            if (!displayFaceURL.isNullOrBlank()) {
                GlideUtil.loadImage(context, displayFaceURL, binding.ivGroupAvatar, true,
                    placeholderType = placeholder)
            } else {
                binding.ivGroupAvatar.setImageResource(defaultAvatarRes)
            }

            // Other user name
            binding.tvOtherUser.text = if (role == "inviter") {
                // The subtitle shows the other side: the group name when the role is inviter, and
                // the inviter's name otherwise.
                context.getString(StringResources.group_invitation_sent_to_join, displayGroupName)
            } else {
                context.getString(StringResources.group_invitation_received_from, displayInviterName)
            }

            // Time
            val timeText = if (dto.createdAt > 0L) {
                // Only a positive createdAt is formatted; zero or a negative value leaves the time
                // view empty.
                TimeFormatter.formatTimeAgo(context, dto.createdAt)
            } else  ""
            binding.tvInviteTime.text = timeText

            // Status label
            val showActions = dto.status == 1 // pending
            // Status 1 is pending, so its label is hidden and the buttons take its place. Every
            // other status shows the label and no buttons.
            binding.tvStatus.visibility = if (showActions) View.GONE else View.VISIBLE
            binding.tvStatus.text = context.getString(getStatusLabelRes(dto.status))

            // Action buttons
            binding.btnAccept.visibility = View.GONE
            // Holders are recycled, so all three buttons are hidden on every bind before any are
            // shown. Without this, a row could keep buttons from an earlier pending invitation.
            binding.btnReject.visibility = View.GONE
            binding.btnRevoke.visibility = View.GONE

            if (showActions) {
                if (role == "invitee") {
                    // Received: show Accept + Reject
                    binding.btnAccept.visibility = View.VISIBLE
                    binding.btnReject.visibility = View.VISIBLE
                    // Each listener captures this bind's dto, replacing the listener from any
                    // earlier bind, so a click reports the invitation currently shown.
                    binding.btnAccept.setOnClickListener { onAccept(dto) }
                    binding.btnReject.setOnClickListener { onReject(dto) }
                } else if (role == "inviter") {
                    // Sent: show Revoke
                    binding.btnRevoke.visibility = View.VISIBLE
                    binding.btnRevoke.setOnClickListener { onRevoke(dto) }
                }
            }
        }

        /**
         * Codes 3 and 8 share the rejected label, and any code outside 1–8 falls back to the
         * pending label.
         */
        @androidx.annotation.StringRes
        private fun getStatusLabelRes(status: Int): Int = when (status) {
            1 -> StringResources.group_invitation_status_pending
            2 -> StringResources.group_invitation_status_accepted
            3 -> StringResources.group_invitation_status_rejected
            4 -> StringResources.group_invitation_status_revoked
            5 -> StringResources.group_invitation_status_expired
            6 -> StringResources.group_invitation_status_group_dismissed
            7 -> StringResources.group_invitation_status_awaiting_admin
            8 -> StringResources.group_invitation_status_rejected
            else -> StringResources.group_invitation_status_pending
        }
    }

    class GroupInvitationDiffCallback : DiffUtil.ItemCallback<GroupInvitationDto>() {
        /**
         * Because identity is the invitation ID, a status change rebinds the same row in place
         * instead of removing and reinserting it.
         */
        override fun areItemsTheSame(oldItem: GroupInvitationDto, newItem: GroupInvitationDto): Boolean =
            oldItem.invitationID == newItem.invitationID

        override fun areContentsTheSame(oldItem: GroupInvitationDto, newItem: GroupInvitationDto): Boolean =
            oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupInvitationViewHolder {
        val binding = ItemGroupInvitationBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GroupInvitationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GroupInvitationViewHolder, position: Int) {
        // Rows read the role at bind time, so each row reflects the role in effect when it was
        // last bound.
        holder.bind(getItem(position), role, onAccept, onReject, onRevoke)
    }
}
