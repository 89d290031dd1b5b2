/*
 * Turns a friend's FriendOnlineState into an OnlineStatusDisplay. Being online wins. Otherwise an
 * exact lastOnlineTime becomes a relative time or a date, and without one the coarse
 * lastOnlineCategory picks a fixed phrase; with neither, the label is hidden.
 */
package com.meldatra.core.utils

import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.FriendOnlineState
import com.meldatra.sdk.StringResources
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object OnlineStatusFormatter {
    fun formatOnlineStatus(
        state: FriendOnlineState,
        now: Long = System.currentTimeMillis(),
    ): OnlineStatusDisplay {
        val context = VChatCore.getContext()
        if (state.isOnline) {
            return OnlineStatusDisplay(true, context.getString(StringResources.online_status_online), true)
        }
        // A zero time together with category 0 means nothing is known, so the label is hidden.
        if (state.lastOnlineTime == 0L && state.lastOnlineCategory == 0) {
            return OnlineStatusDisplay(false, "", false)
        }
        if (state.lastOnlineTime == 0L) {
            // Categories 1 to 5 map to fixed phrases; any other value hides the label.
            val text = when (state.lastOnlineCategory) {
                1 -> context.getString(StringResources.online_status_recently)
                2 -> context.getString(StringResources.online_status_within_1_week)
                3 -> context.getString(StringResources.online_status_within_2_weeks)
                4 -> context.getString(StringResources.online_status_within_1_month)
                5 -> context.getString(StringResources.online_status_over_1_month)
                else -> return OnlineStatusDisplay(false, "", false)
            }
            return OnlineStatusDisplay(false, text, true)
        }
        // Clamped at 0 so a lastOnlineTime ahead of now reads as just logged in instead of a
        // negative count.
        val diff = (now - state.lastOnlineTime).coerceAtLeast(0L)
        val text = when {
            diff < 60_000L -> context.getString(StringResources.online_status_just_logged_in)
            // Integer division floors: 150_000 ms gives 2 minutes, and 5_400_000 ms in the next
            // branch gives 1 hour.
            diff < 3_600_000L -> context.getString(StringResources.online_status_last_login_minutes, (diff / 60_000L).toInt())
            diff < 86_400_000L -> context.getString(StringResources.online_status_last_login_hour, (diff / 3_600_000L).toInt())
            else -> {
                // From 24 hours on, an absolute date is shown in the device time zone; Locale.US
                // keeps the pattern's digits fixed.
                val formatter = SimpleDateFormat("MM/dd/yyyy", Locale.US)
                formatter.timeZone = TimeZone.getDefault()
                context.getString(StringResources.online_status_last_login_date, formatter.format(Date(state.lastOnlineTime)))
            }
        }
        return OnlineStatusDisplay(false, text, true)
    }
}
