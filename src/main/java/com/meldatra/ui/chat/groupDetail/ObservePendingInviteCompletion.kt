/*
 * Suspends collecting viewModel.pendingInviteCompletion, handling each completion through
 * PendingInviteCompletionCollector.
 */
package com.meldatra.ui.chat.groupDetail

internal suspend fun GroupDetailFragment.observePendingInviteCompletion() {
    viewModel.pendingInviteCompletion.collect(PendingInviteCompletionCollector(this))
}
