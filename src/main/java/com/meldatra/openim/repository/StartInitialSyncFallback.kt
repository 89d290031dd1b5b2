/*
 * After a 600,000 ms (ten-minute) delay, this ends the initial sync for the given round and
 * generation. Cancelling the coroutine during the delay skips that step.
 */
package com.meldatra.openim.repository

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

internal suspend fun IMConversationRepository.startInitialSyncFallback(round: Job, generation: Long) {
    delay(600_000)
    endInitialSyncFromFallback(round, generation)
}
