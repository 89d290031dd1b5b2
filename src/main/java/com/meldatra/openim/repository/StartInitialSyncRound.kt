package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEventHub
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

internal suspend fun IMConversationRepository.startInitialSyncRound(generation: Long, round: Job) {
    var sawProgress = false
    // Waits until progress has dropped below 100 and reached 100 again, or the session changed.
    OpenIMEventHub.syncProgress.first { progress ->
        sawProgress = sawProgress || progress < 100
        generation != sessionGeneration.get() || (sawProgress && progress >= 100)
    }
    // The 10-second grace delay is skipped once the session has changed.
    if (generation == sessionGeneration.get()) delay(10_000)
    endInitialSyncFromFallback(round, generation)
}
