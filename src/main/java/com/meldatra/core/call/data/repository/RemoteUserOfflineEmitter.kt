/*
 * Publishes a departure notice into the repository's participant event flow;
 * RemoteUserOfflineHandler calls it on the main dispatcher.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.CallParticipantEvent

/**
 * Emits a ParticipantLeft event for the participant and logs it.
 */
internal object RemoteUserOfflineEmitter {
    suspend fun emitLeft(impl: CallRepositoryImpl, participant: CallParticipant) {
        impl.mutableParticipantEvents.emit(CallParticipantEvent.ParticipantLeft(participant))
        // Logged only after emit returns, so a suspended emit delays this line.
        timber.log.Timber.d("Participant left event emitted: ${participant.userName}")
    }
}
