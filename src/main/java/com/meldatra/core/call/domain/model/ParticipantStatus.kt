package com.meldatra.core.call.domain.model

/**
 * The status of a participant in a call.
 * - INVITED: User is invited
 * - CONNECTED: User is actively in the call
 */
enum class ParticipantStatus {
    /**
     * With only two values, the connected and invited filters together cover every participant.
     */
    INVITED,
    CONNECTED
}
