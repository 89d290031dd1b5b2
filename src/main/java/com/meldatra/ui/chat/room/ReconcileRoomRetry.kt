/*
 * After waiting delayMs, flags a readback retry round and requests a room reconcile from the view
 * model.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.delay

internal class ReconcileRoomRetry(
    private val delayMs: Long,
    private val model: BaseChatViewModel
) {
    suspend operator fun invoke() {
        delay(delayMs.toLong())
        model.readbackRetryRound.set(true)
        model.requestRoomReconcile()
    }
}
