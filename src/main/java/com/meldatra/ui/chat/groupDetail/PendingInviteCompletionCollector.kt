/*
 * Handles a finished invite: null emissions are ignored; otherwise a success toast with the invite
 * summary is shown and member selection is closed.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.ui.chat.groupDetail.invite.InviteCompletion
import kotlinx.coroutines.flow.FlowCollector

class PendingInviteCompletionCollector(
    private val fragment: GroupDetailFragment
) : FlowCollector<InviteCompletion?> {
    override suspend fun emit(value: InviteCompletion?) {
        handleInviteCompletion(value)
    }

    private suspend fun handleInviteCompletion(invite: InviteCompletion?) {
        val completion = invite ?: return
        fragment.showSuccessToast(
            ItemResult.Success(messageRes = completion.messageRes, inviteSummary = completion.summary)
        )
        fragment.dismissMemberSelection()
        // The completion is acknowledged last, by its id, so the view model hears of it only after
        // the toast and dismissal have run.
        fragment.viewModel.ackInviteCompletion(completion.id)
    }
}
