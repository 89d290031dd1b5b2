package com.meldatra.ui.utils

/**
 * Whether a message may still be recalled: only one's own message, within 30 minutes of sending
 * (the same rule as the message options menu).
 */
object RevokeChecker {
    const val RECALL_TIME_LIMIT_MS = 30 * 60 * 1000L

    @Suppress("UNUSED_PARAMETER")
    fun canRevoke(isC2C: Boolean, isSelf: Boolean, createTime: Long, role: Int, nowMs: Long?): Boolean =
        isSelf && ((nowMs ?: System.currentTimeMillis()) - createTime) <= RECALL_TIME_LIMIT_MS
}
