/*
 * Handles deleting a departed member's local messages from a tapped message: it gathers the
 * caller's role, confirmed member IDs, kick-purge state and whether departed messages exist
 * locally, and deletes only when canDeleteDeparted agrees.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment

private fun onDeleteDepartedMemberMessagesClick(
    msg: ChatMessageEntity,
    cm: BaseChatFragment,
    convId: String,
    memberId: String,
) {
    val canDelete = MessageOptionsDialogFragment.canDeleteDeparted(
        memberId,
        cm.viewModel.selfRole,
        cm.viewModel.confirmedMemberIds(),
        cm.kickPurgeCoordinator.kickPurgeState(convId, memberId),
        cm.departedCleanupCoordinator.hasLocalDepartedMessages(convId),
    )
    if (canDelete) {
        // The tapped message's seq is passed along with the conversation and member.
        cm.departedCleanupCoordinator.deleteLocalDepartedMessages(convId, memberId, msg.seq)
    }
}
