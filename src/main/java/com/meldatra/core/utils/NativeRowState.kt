package com.meldatra.core.utils

/**
 * A conversation row in the IM SDK's store: missing, present with a latest message, present with
 * no message time, or not readable.
 */
enum class NativeRowState(val value: String) {
    ABSENT("absent"),
    VISIBLE("visible"),
    TIME_ZERO("time_zero"),
    UNKNOWN("unknown"),
}
