@file:JvmName("CallParticipantKt")

package com.meldatra.core.call.domain.model

/**
 * Gets only the participants who are currently connected to the call.
 */
fun List<CallParticipant>.getConnectedParticipants(): List<CallParticipant> {
    // INVITED participants are excluded, so an empty or all-invited list yields an empty result.
    return filter { it.participantStatus == ParticipantStatus.CONNECTED }
}

/**
 * Gets participants who were invited but haven't joined yet.
 */
fun List<CallParticipant>.getInvitedParticipants(): List<CallParticipant> {
    return filter { it.participantStatus == ParticipantStatus.INVITED }
}

/**
 * Gets the local user participant, if present.
 */
fun List<CallParticipant>.getLocalParticipant(): CallParticipant? {
    // Returns the first local match, or null when none exists, including on an empty list.
    return find { it.isLocalUser }
}

/**
 * Gets all muted participants.
 */
fun List<CallParticipant>.getMutedParticipants(): List<CallParticipant> {
    return filter { it.isMuted }
}

/**
 * Gets remote participants (excluding local user).
 */
fun List<CallParticipant>.getRemoteParticipants(): List<CallParticipant> {
    // Keeps every non-local participant regardless of status, so invited participants are
    // included.
    return filter { !it.isLocalUser }
}

/**
 * Gets participants with active audio (speaking).
 */
fun List<CallParticipant>.getSpeakingParticipants(): List<CallParticipant> {
    return filter { it.isSpeaking }
}
