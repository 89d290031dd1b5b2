/*
 * Models participant join and leave notifications as a closed set, so an exhaustive when over them
 * needs no else branch.
 */
package com.meldatra.core.call.domain.model

/**
 * Events for call participant changes.
 */
sealed class CallParticipantEvent {
    data class ParticipantJoined(val participant: CallParticipant) : CallParticipantEvent()
    data class ParticipantLeft(val participant: CallParticipant) : CallParticipantEvent()
}
