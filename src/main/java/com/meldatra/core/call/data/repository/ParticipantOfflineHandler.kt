/*
 * Announces that one participant has left the call by emitting a ParticipantLeft event for it on
 * the actor's participant event flow, then logging its user name.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.CallParticipantEvent

import timber.log.Timber

/**
 * Handles participant offline event, calls to CallRepositoryActorImpl.
 */
class ParticipantOfflineHandler(
    private val impl: CallRepositoryActorImpl,
    private val participant: CallParticipant
) {
    suspend fun invoke() {
        CallRepositoryActorImpl.getParticipantEventFlow(impl).emit(
            CallParticipantEvent.ParticipantLeft(participant)
        )
        // Runs only after emit returns, so the log line follows delivery of the event.
        Timber.d("Participant left event emitted: ${participant.userName}")
    }
}
