package com.meldatra.ui.chat.room.controller

import kotlinx.coroutines.awaitCancellation

internal suspend fun keepHistoryRecoveryAlive(controller: MessageListController) {
    // The deferred burn-read is applied before recovery is retried.
    controller.viewModel.applyDeferredBurnReadOnResume()
    controller.viewModel.retryHistoryRecovery()
    try {
        awaitCancellation()
    } catch (throwable: Throwable) {
        // Leaving the STARTED state cancels the wait; recovery pauses until the next start.
        controller.viewModel.pauseHistoryRecovery()
        // Rethrown so the cancellation still reaches repeatOnLifecycle.
        throw throwable
    }
}
