package com.meldatra.core.group

/** Why the current user may not send in a group chat right now, if at all. */
enum class GroupSendRestriction(val blocked: Boolean) {
    NONE(false),
    MUTED(true),
    COOLDOWN(true);

    /** A blocked user sees the restriction bar instead of the composer. */
    fun blocksComposer(): Boolean = blocked

    companion object {
        /**
         * Direct chats are never restricted. A personal mute always applies; owners (10) and
         * admins (9) are exempt from mute-all and from the new-member cooldown. A mute wins over a
         * running cooldown.
         */
        fun resolveRestriction(
            isGroupChat: Boolean,
            allMuted: Boolean,
            selfMuted: Boolean,
            selfRole: Int,
            cooldownRemainingMs: Long,
        ): GroupSendRestriction {
            if (!isGroupChat) return NONE
            val privileged = selfRole >= 9
            return when {
                selfMuted -> MUTED
                allMuted && !privileged -> MUTED
                cooldownRemainingMs > 0L && !privileged -> COOLDOWN
                else -> NONE
            }
        }
    }
}
