package com.meldatra.core.kickpurge

/**
 * Server-side state of a kick-and-purge request; [value] is the string stored in a [KickPurgeJob].
 */
enum class KickPurgeState(val value: String) {
    UNKNOWN("unknown"),
    REJECTED("rejected"),
    PROCESSING("processing"),
    INCOMPLETE("incomplete"),
    COMPLETED("completed");

    companion object {
        /** The state whose [value] is [value]; null for anything else (e.g. "submitting"). */
        fun fromValue(value: String?): KickPurgeState? = entries.firstOrNull { it.value == value }
    }
}
