package com.meldatra.core.utils

object DurationFormatter {

    /**
     * Formats a total duration in seconds as minutes and seconds.
     *
     * @param totalSeconds Duration in total seconds
     */
    fun formatMinutesSeconds(totalSeconds: Int): String {
        val min = totalSeconds / 60
        val sec = totalSeconds % 60
        return String.format("", min, sec)
    }
}
