/*
 * Turns epoch timestamps into display text for chat rows, conversation lists and relative labels.
 * Most formatters choose between a today label, a yesterday label and a date by calling the
 * private isToday and isYesterday checks. Those checks compare calendar year and day of year in
 * the device's default time zone. Labels come from string resources through a caller's Context.
 * Most formatters build a SimpleDateFormat per call and turn a formatting exception into empty
 * text. formatConversationTime and formatDayWithClockMillis take seconds, and the rest take
 * milliseconds.
 */
package com.meldatra.core.utils

import android.content.Context
import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.StringResources
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object TimeFormatter {

    /**
     * Format chat/message timestamps in the device's time zone.
     * - If today: time only
     * - If yesterday: time prefixed with yesterday
     * - Else: date format
     * Falls back to fixed text when the application context can't be used.
     */
    fun formatChatTime(timeMillis: Long): String {
        var timeText = ""
        try {
            // The main path needs the application context for the localized yesterday label. If
            // getting it or the string throws, the catch rebuilds the same today, yesterday and
            // date rules without resources.
            timeText = formatMessageTime(VChatCore.getAppContext(), timeMillis)
        } catch (e: Exception) {
            // A zero timestamp produces no text on both paths.
            if (timeMillis == 0L) return ""

            timeText = formatClockTime(timeMillis)

            val isToday = isToday(timeMillis)
            val isYesterday = isYesterday(timeMillis)

            if (!isToday) {
                if (isYesterday) {
                    timeText = "" + timeText
                } else {
                    // Days before yesterday show the full date as yyyy/MM/dd in the default time
                    // zone.
                    val dateSdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
                    dateSdf.timeZone = TimeZone.getDefault()
                    timeText = dateSdf.format(Date(timeMillis))
                }
            }
        }
        return timeText
    }

    fun formatMessageTime(context: Context, timeMillis: Long): String {
        // Zero counts as no timestamp and yields no text rather than a 1970 date.
        if (timeMillis == 0L) return ""

        var timeText = formatClockTime(timeMillis)

        val isToday = isToday(timeMillis)
        val isYesterday = isYesterday(timeMillis)

        // Today keeps only HH:mm, and yesterday puts the localized label and a space before the
        // HH:mm time.
        if (!isToday) {
            if (isYesterday) {
                timeText = context.getString(StringResources.yesterday) + " " + timeText
            } else {
                val dateSdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
                dateSdf.timeZone = TimeZone.getDefault()
                timeText = dateSdf.format(Date(timeMillis))
            }
        }
        return timeText
    }

    /**
     * Format conversation list timestamps given in seconds.
     *
     * Rules:
     * - If the timestamp is from a previous year: show "yyyy/M/d" (no leading zero).
     * - If today: show the today label.
     * - If yesterday: show the yesterday label.
     * - Otherwise: show a date format in the device's time zone.
     */
    fun formatConversationTime(context: Context, seconds: Long): String {
        // The input is in seconds, so for example 90 s becomes 90,000 ms before any Calendar work.
        val millis = TimeUnit.SECONDS.toMillis(seconds)

        val msgCal = Calendar.getInstance().apply { timeInMillis = millis }
        val nowYear = Calendar.getInstance().get(Calendar.YEAR)
        // The year check runs first, so a message from the last day of the previous year, read on
        // the first day of this year, shows the full yyyy/M/d date and not the yesterday label.
        if (msgCal.get(Calendar.YEAR) != nowYear) {
            return try {
                SimpleDateFormat("yyyy/M/d", Locale.US).apply {
                    timeZone = TimeZone.getDefault()
                }.format(Date(millis))
            } catch (e: Exception) {
                ""
            }
        }

        // Midnight of the current day, converted to seconds so it compares directly with the
        // input.
        val todayStartSeconds = startOfToday().let { TimeUnit.MILLISECONDS.toSeconds(it) }
        // Yesterday starts exactly 86,400 seconds before today's midnight.
        val yesterdayStartSeconds = todayStartSeconds - TimeUnit.DAYS.toSeconds(1)

        return when {
            // Any time at or after today's midnight counts as today, including a future time in
            // the same year.
            seconds >= todayStartSeconds -> context.getString(StringResources.today)
            seconds >= yesterdayStartSeconds -> context.getString(StringResources.yesterday)
            else -> {
                // Earlier days of this year omit the year and leading zeros, using M/d.
                try {
                    SimpleDateFormat("M/d", Locale.US).apply {
                        timeZone = TimeZone.getDefault()
                    }.format(Date(millis))
                } catch (e: Exception) {
                    ""
                }
            }
        }
    }

    fun formatDate(timeMillis: Long): String {
        try {
            // Uses the device locale and the formatter's default time zone.
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            return sdf.format(Date(timeMillis))
        } catch (e: Exception) {
            return ""
        }
    }

    fun formatDateAndTime(timeMillis: Long): String {
        try {
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            val date = Date(timeMillis)
            // Both formatters read the same Date, so the result has the shape yyyy/MM/dd, HH:mm.
            return sdf.format(date) + ", " + SimpleDateFormat(
                "HH:mm",
                Locale.getDefault()
            ).format(date)
        } catch (e: Exception) {
            return ""
        }
    }

    fun formatDayOrDate(context: Context, timeMillis: Long): String {
        // Days before yesterday fall through to the date plus HH:mm from formatDateAndTime.
        return if (isToday(timeMillis)) {
            context.getString(StringResources.today)
        } else if (isYesterday(timeMillis)) {
            context.getString(StringResources.yesterday)
        } else {
            formatDateAndTime(timeMillis)
        }
    }

    fun formatDayWithTime(context: Context, timeMillis: Long): String {
        val time = formatLocalTimestamp(timeMillis)
        return when {
            // Today and yesterday join the label, a space and the HH:mm time from
            // formatLocalTimestamp.
            isToday(timeMillis) -> context.getString(StringResources.today) + " " + time
            isYesterday(timeMillis) -> context.getString(StringResources.yesterday) + " " + time
            else -> formatLocalTime(timeMillis)
        }
    }

    fun formatDateTimeSeconds(timeMillis: Long): String {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return sdf.format(Date(timeMillis))
        } catch (e: Exception) {
            return ""
        }
    }

    fun formatFullTimestamp(timeMillis: Long): String {
        return try {
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).apply {
                timeZone = TimeZone.getDefault()
            }.format(Date(timeMillis))
        } catch (e: Exception) {
            ""
        }
    }

    fun formatLocalTime(timeMillis: Long): String {
        return try {
            SimpleDateFormat("", Locale.getDefault()).format(Date(timeMillis))
        } catch (e: Exception) {
            ""
        }
    }

    fun formatDayWithClock(context: Context, timeMillis: Long): String {
        val time = formatClockTime(timeMillis)
        return when {
            // The clock time is passed as a format argument to the string resource, which places
            // it instead of concatenation.
            isToday(timeMillis) -> context.getString(StringResources.today_with_time, time)
            isYesterday(timeMillis) -> context.getString(StringResources.yesterday_with_time, time)
            else -> formatFullTimestamp(timeMillis)
        }
    }

    /** Same as [formatDayWithClock] for a timestamp given in seconds. */
    fun formatDayWithClockMillis(context: Context, timeMillis: Long): String {
        // Multiplies by 1000, so the argument is read as seconds; for example, 90 becomes 90,000
        // ms.
        return formatDayWithClock(context, timeMillis * 1000)
    }

    fun formatLocalTimestamp(timeMillis: Long): String {
        return try {
            // Hours and minutes: the clock time a message row shows.
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeMillis))
        } catch (e: Exception) {
            ""
        }
    }

    fun formatClockTime(timeMillis: Long): String {
        return try {
            // Locale.US with the default time zone gives a 24-hour HH:mm on the device's local
            // clock.
            SimpleDateFormat("HH:mm", Locale.US).apply {
                timeZone = TimeZone.getDefault()
            }.format(Date(timeMillis))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Format timestamp relative to now: just now, minutes ago, hours ago,
     * yesterday, days ago (up to 30), or the date as yyyy/MM/dd.
     */
    fun formatTimeAgo(context: Context, timeMillis: Long): String {
        // A future timestamp gives a negative difference, which lands in the just-now branch.
        val diffInMillis = System.currentTimeMillis() - timeMillis
        val seconds = diffInMillis / 1000
        val minutes = seconds / 60
        // Each unit truncates, so for example 119 minutes gives hours = 1.
        val hours = minutes / 60
        val days = hours / 24

        return when {
            seconds < 60 -> context.getString(StringResources.just)
            minutes < 60 -> "$minutes${context.getString(StringResources.minute_ago)}"
            hours < 24 -> "$hours${context.getString(StringResources.hour_ago)}"
            // Any elapsed time from 24 to 47 hours gives days = 1 and shows yesterday, whatever
            // the calendar days are.
            days == 1L -> context.getString(StringResources.yesterday)
            // From 2 through 30 days the count comes before the day_ago label. At 31 days or more
            // the text falls back to formatDate.
            days in 2..30 -> "$days ${context.getString(StringResources.day_ago)}"
            else -> formatDate(timeMillis)
        }
    }

    /**
     * Midnight of the current day in the default time zone, as epoch milliseconds.
     */
    fun startOfToday(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    fun currentDateNumber(): Int {
        return try {
            SimpleDateFormat("", Locale.getDefault())
                .format(Date(System.currentTimeMillis())).toInt()
        } catch (e: Exception) {
            0
        }
    }

    private fun isToday(timeMillis: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        val today = Calendar.getInstance()
        return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)
    }

    private fun isYesterday(timeMillis: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        val yesterday = Calendar.getInstance()
        // Subtracting one day of year rolls over the year boundary, so on a year's first day
        // yesterday is the previous year's last day.
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        return calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)
    }
}
