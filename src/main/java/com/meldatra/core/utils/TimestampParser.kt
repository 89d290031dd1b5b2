/*
 * Turns timestamp text into epoch milliseconds, trying in order a "/Date(n)/" wrapper, any string
 * containing "T" as an ISO date-time, and then a bare positive integer. Null, empty, unparseable
 * or non-positive input yields defaultValue, and exceptions are logged rather than thrown.
 */
package com.meldatra.core.utils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import timber.log.Timber

object TimestampParser {

    fun parseTimestamp(value: String?, defaultValue: Long = 0L): Long {
        if (value.isNullOrEmpty()) return defaultValue
        try {
            // Only the first run of digits is taken, so "/Date(1700000000000)/" gives
            // 1700000000000; if none is found the string falls through to the later checks.
            if (value.startsWith("/Date(") && value.endsWith(")/")) {
                val matcher = Pattern.compile("\\d+").matcher(value)
                if (matcher.find()) return matcher.group().toLong()
            }
            if (value.contains("T")) {
                return parseIsoDateTime(value, defaultValue)
            }
            val epoch = value.toLongOrNull()
            // A seconds value such as 1700000000 becomes 1700000000000, while 13-digit input is
            // kept as milliseconds.
            if (epoch != null && epoch > 0) {
                // Values below 10^10 are treated as seconds
                return if (epoch < 10_000_000_000L) epoch * 1000 else epoch
            }
        } catch (e: Exception) {
            Timber.w("TimestampParser: 解析失敗 '$value'")
        }
        return defaultValue
    }

    private fun parseIsoDateTime(value: String, defaultValue: Long): Long {
        val offsetPattern = Pattern.compile("([+-]\\d{2}:\\d{2}|Z)$")
        val offsetMatcher = offsetPattern.matcher(value)

        var dateTimeStr = value
        // A value with no "Z", "+hh:mm" or "-hh:mm" suffix is read as +08:00.
        var offsetSeconds = 8 * 3600 // 默認 +08:00

        if (offsetMatcher.find()) {
            val offsetStr = offsetMatcher.group(1) ?: ""
            if (offsetStr.isNotEmpty()) {
                offsetSeconds = if (offsetStr == "Z") 0 else parseOffsetSeconds(offsetStr)
                dateTimeStr = value.substring(0, value.length - offsetStr.length)
            }
        }

        // SimpleDateFormat reads S as a count of milliseconds, so ".1234567" is cut to ".123" lest
        // it add over 20 minutes.
        dateTimeStr = dateTimeStr.replace(Regex("(\\.\\d{3})\\d+$"), "$1")

        val formats = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
        )

        for (pattern in formats) {
            try {
                val sdf = SimpleDateFormat(pattern, Locale.US)
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val time = sdf.parse(dateTimeStr)
                if (time != null) {
                    // The text is parsed as UTC and the offset subtracted: "T10:00:00+02:00" gives
                    // 08:00 UTC, and the same time with no suffix gives 02:00 UTC.
                    return time.time - (offsetSeconds * 1000)
                }
            } catch (e: Exception) {}
        }
        return defaultValue
    }

    private fun parseOffsetSeconds(offsetStr: String): Int {
        // For "-05:30" the sign is -1, hours 5 and minutes 30, giving -19800 seconds.
        val sign = if (offsetStr.startsWith("-")) -1 else 1
        val parts = offsetStr.substring(1).split(":")
        val hours = parts[0].toInt()
        val minutes = parts[1].toInt()
        return sign * (hours * 3600 + minutes * 60)
    }
}
