package com.meldatra.core.call.domain.model

/**
 * Represents the reason a call was terminated.
 *
 * Each reason includes a message type key and an optional string resource ID.
 */
enum class CallTerminationReason(
    // Message type key for this reason
    val messageType: String,
    // String resource ID, may be null
    val stringResId: Int? = null
) {
    /** Remote participant refused the call */
    REMOTE_REFUSED(messageType = "refused"),

    /** Remote ended the call */
    REMOTE_ENDED(messageType = "ended"),

    /** Remote cancelled the call */
    REMOTE_CANCELLED(messageType = "cancelled"),

    /** Call timed out while waiting for response */
    TIMEOUT(messageType = "timeout"),

    /** Missed incoming call */
    MISSED_INCOMING(messageType = "missed"),

    /** Remote was busy */
    REMOTE_BUSY(messageType = "busy"),

    /** Call was accepted on another device */
    ACCEPTED_ON_OTHER_DEVICE(messageType = "accepted_other_device"),

    /** Call was refused on another device */
    REFUSED_ON_OTHER_DEVICE(messageType = "refused_other_device"),

    /** Call was force ended */
    FORCE_ENDED(messageType = "force_ended"),

    /** Room does not exist */
    ROOM_NOT_EXIST(messageType = "room_not_exist"),

    /** Call setup failed */
    CALL_SETUP_FAILED(messageType = "setup_failed"),

    /** Voice calls are disabled for the organization */
    ORGANIZATION_VOICE_CALL_DISABLED(messageType = "organization_voice_call_disabled")
}
