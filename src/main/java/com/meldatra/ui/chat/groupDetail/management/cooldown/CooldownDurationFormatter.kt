package com.meldatra.ui.chat.groupDetail.management.cooldown

import android.content.Context
import com.meldatra.sdk.R

/**
 * Maps a cooldown-seconds value back to its localized duration label for the
 * cooldown management summary, or an empty string when the value isn't a preset duration.
 */
internal object CooldownDurationFormatter {
    /**
     * Only these five presets have labels, for example 3600 maps to the one-hour string. 0, 7200
     * or any other value gets no label.
     */
    fun formatCooldownDuration(context: Context, seconds: Int): String = when (seconds) {
        1800 -> context.getString(R.string.new_member_cooldown_30_minutes)
        3600 -> context.getString(R.string.new_member_cooldown_1_hour)
        21600 -> context.getString(R.string.new_member_cooldown_6_hours)
        86400 -> context.getString(R.string.new_member_cooldown_24_hours)
        259200 -> context.getString(R.string.new_member_cooldown_3_days)
        else -> ""
    }
}
