/*
 * Turns a call's end reason and duration into one summary line. A positive duration always wins;
 * otherwise endReason and the isSelf side pick one of the caller-supplied strings, and unknown
 * codes fall through to ended.
 */
package com.meldatra.ui.chat.room.viewholder.content.call

/**
 * 通话摘要文案格式化（纯函数，无 Android 依赖）。
 *
 * 先按 duration > 0 判断"已接通"，然后按 endReason 分流。
 */
object CallSummaryFormatter {

    data class CallSummaryStrings(
        val connected: String,
        val withDuration: String,
        val noAnswer: String,
        val missed: String,
        val canceledSelf: String,
        val rejectedByPeer: String,
        val rejectedSelf: String,
        val forceEnded: String,
        val ended: String
    )

    fun format(
        endReason: Int,
        duration: Int,
        isSelf: Boolean,
        strings: CallSummaryStrings
    ): String {
        if (duration > 0) {
            // withDuration is used as a format string with two string arguments, connected first
            // and the time second; 125 seconds fills in "02:05".
            return String.format(strings.withDuration, strings.connected, formatDuration(duration))
        }
        return when (endReason) {
            2 ->
                if (isSelf) strings.noAnswer else strings.missed
            4 ->
                if (isSelf) strings.canceledSelf else strings.missed
            5 ->
                if (isSelf) strings.rejectedByPeer else strings.rejectedSelf
            7 ->
                strings.forceEnded
            else -> strings.ended
        }
    }

    fun formatDuration(seconds: Int): String {
        // Negative input is clamped to 0, and minutes never roll over into hours, so 3600 gives
        // "60:00".
        val mm = (if (seconds < 0) 0 else seconds) / 60
        val ss = (if (seconds < 0) 0 else seconds) % 60
        return String.format("%02d:%02d", mm, ss)
    }
}
