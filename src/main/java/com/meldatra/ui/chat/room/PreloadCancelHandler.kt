package com.meldatra.ui.chat.room

import kotlinx.coroutines.Job

internal class PreloadCancelHandler(
    private val model: BaseChatViewModel,
    private val job: Job,
    private val latest: RoomHistoryRecovery.LoadToken
) {
    /** Cancels the job and clears the pending read only if it is still this one. */
    fun invoke(e: Throwable?) {
        job.cancel()
        // compareAndSet leaves in place any newer pending read installed by a later preload.
        model.pendingLatestPageRead.compareAndSet(latest, null)
    }
}
