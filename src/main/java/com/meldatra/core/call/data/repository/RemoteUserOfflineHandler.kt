package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallParticipant

/**
 * Handles remote user offline events by emitting a ParticipantLeft event
 * on the main dispatcher.
 */
internal object RemoteUserOfflineHandler {
    suspend fun handle(impl: CallRepositoryImpl, participant: CallParticipant) {
        // Suspends the caller until the event has been emitted on the main dispatcher.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            RemoteUserOfflineEmitter.emitLeft(impl, participant)
        }
    }
}
