package cooldown

/** The new-member cooldown presets, and the splitting of a remaining time for display. */
object CooldownCalculator {
    /** Presets in seconds, in display order: 30 minutes, 1 hour, 6 hours, 24 hours, 3 days. */
    fun durations(): List<Int> = listOf(1800, 3600, 21600, 86400, 259200)

    /** The only values a group's cooldown may be set to. */
    fun allowedDurations(): Set<Int> = durations().toSet()

    /** Remaining milliseconds as (minutes, seconds), rounded up to a whole second. */
    fun split(remainingMs: Long): Pair<Long, Long> {
        val seconds = (remainingMs.coerceAtLeast(0L) + 999L) / 1000L
        return seconds / 60L to seconds % 60L
    }

    /**
     * Remaining milliseconds as (hours, minutes), rounded up to a whole minute, so the shown
     * value changes when the remaining time crosses a minute boundary.
     */
    fun splitCountdown(remainingMs: Long): Pair<Long, Long> {
        val minutes = (remainingMs.coerceAtLeast(0L) + 59_999L) / 60_000L
        return minutes / 60L to minutes % 60L
    }
}
