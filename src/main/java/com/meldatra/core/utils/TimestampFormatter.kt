/*
 * Formats a message time for the chat list: time of day for today, a yesterday label, a weekday
 * name for earlier days of the current week, otherwise a full date. Every calendar comes from
 * createCalendar, so week membership follows one rule whatever the locale's default week start is.
 */
package com.meldatra.core.utils

import android.content.Context
import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.StringResources
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimestampFormatter {

    private fun createCalendar(locale: Locale): Calendar =
        Calendar.getInstance(locale).apply {
            // A Monday start with at least 4 days in week 1 is the ISO 8601 week definition.
            firstDayOfWeek = Calendar.MONDAY
            minimalDaysInFirstWeek = 4
        }

    private fun isSameDay(left: Calendar, right: Calendar): Boolean {
        return left.get(Calendar.YEAR) == right.get(Calendar.YEAR) &&
            left.get(Calendar.DAY_OF_YEAR) == right.get(Calendar.DAY_OF_YEAR)
    }

    private fun weekYearOf(calendar: Calendar): Int {
        // Week-year matters at year ends, where a late-December day can belong to week 1 of the
        // next week-year; if getWeekYear throws, the plain calendar year is used.
        return try { calendar.weekYear } catch (throwable: Throwable) { calendar.get(Calendar.YEAR) }
    }

    private fun weekdayStringRes(dayOfWeek: Int): Int = when (dayOfWeek) {
        Calendar.MONDAY -> StringResources.monday
        Calendar.TUESDAY -> StringResources.tuesday
        Calendar.WEDNESDAY -> StringResources.wednesday
        Calendar.THURSDAY -> StringResources.thursday
        Calendar.FRIDAY -> StringResources.friday
        Calendar.SATURDAY -> StringResources.saturday
        Calendar.SUNDAY -> StringResources.sunday
        else -> StringResources.sunday
    }

    fun formatChatListTime(
        timeMillis: Long,
        context: Context = VChatCore.getContext(),
        clock: () -> Long = System::currentTimeMillis,
    ): String {
        // Zero or negative times give an empty string.
        if (timeMillis <= 0) return ""
        val appLocale = Locale.getDefault()
        val nowMillis = clock()
        val targetCalendar = createCalendar(appLocale).apply { this.timeInMillis = timeMillis }
        val nowCalendar = createCalendar(appLocale).apply { this.timeInMillis = nowMillis }

        // Branches run in order, so today and yesterday are caught before the week test. Only past
        // times reach the weekday branch. Example: now is a Thursday; the Monday of that week
        // shows its weekday name, while the Sunday before falls in another week and shows
        // yyyy/MM/dd.
        return when {
            // Same day → HH:mm
            isSameDay(targetCalendar, nowCalendar) -> {
                val formatter = SimpleDateFormat("HH:mm", appLocale)
                formatter.format(Date(timeMillis))
            }
            // Yesterday
            isSameDay(
                targetCalendar,
                createCalendar(appLocale).apply {
                    this.timeInMillis = nowMillis
                    // Calendar.add rolls across month and year ends, so on the first of a month
                    // the last day of the previous month still counts as yesterday.
                    add(Calendar.DAY_OF_YEAR, -1)
                }
            ) -> context.getString(StringResources.yesterday)
            // Earlier in the same ISO week → weekday name
            timeMillis < nowMillis &&
                targetCalendar.get(Calendar.WEEK_OF_YEAR) == nowCalendar.get(Calendar.WEEK_OF_YEAR) &&
                weekYearOf(targetCalendar) == weekYearOf(nowCalendar) ->
                context.getString(weekdayStringRes(targetCalendar.get(Calendar.DAY_OF_WEEK)))
            // Otherwise → yyyy/MM/dd
            else -> SimpleDateFormat("yyyy/MM/dd", appLocale).format(Date(timeMillis))
        }
    }
}
