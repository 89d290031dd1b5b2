package com.meldatra.core.call.domain.session

/**
 * Which step of a call gave its room token: the caller's own invitation, this device's accept, or
 * the peer's accept of a call this device placed.
 */
enum class ConfigPhase {
    INVITE,
    ACCEPT,
    REMOTE_ACCEPT,
}
