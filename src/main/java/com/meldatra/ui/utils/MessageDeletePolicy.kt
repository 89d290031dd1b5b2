package com.meldatra.ui.utils

/**
 * Delete options for a message: recall (delete for everyone) follows [RevokeChecker].
 */
object MessageDeletePolicy {
    fun canRecall(isGroupChat: Boolean, isSelfMessage: Boolean, sendTime: Long, groupRole: Int, nowMs: Long?): Boolean =
        RevokeChecker.canRevoke(!isGroupChat, isSelfMessage, sendTime, groupRole, nowMs)
}
