package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.ui.chat.groupDetail.invite.InviteCompletion
import kotlinx.coroutines.flow.Flow

/**
 * Collects InviteCompletion emissions, closing the member selection dialog and acknowledging each completion
 */
internal suspend fun collectInviteCompletion(
    flow: Flow<InviteCompletion?>,
    fragment: EditGroupMemberFragment
) {
    // This suspends until the flow completes or the calling coroutine is cancelled.
    flow.collect(InviteCompletionCollector(fragment))
}
