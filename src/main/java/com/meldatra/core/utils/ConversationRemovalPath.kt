package com.meldatra.core.utils

/**
 * How a conversation left the list: an update event that set its message time to zero, or a
 * refresh that no longer returned it.
 */
enum class ConversationRemovalPath(val value: String) {
    TIME_ZERO_EVENT("time_zero_event"),
    REFRESH_ABSENT("refresh_absent"),
}
