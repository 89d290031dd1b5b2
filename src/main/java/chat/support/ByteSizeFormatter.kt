/*
 * Formats a byte count through NumberFormat for the given locale, so separators follow that
 * locale, and steps up a unit once the rounded value reaches 1024.
 */
package chat.support

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong

/** Compact byte-size text: binary (1024) units, "B"/"KB" whole numbers, "MB"/"GB" at most one decimal. */
object ByteSizeFormatter {

    fun format(bytes: Long, locale: Locale = Locale.US): String {
        // Negative counts are formatted as 0 B.
        val clamped = bytes.coerceAtLeast(0L)
        val b = clamped.toDouble()
        if (b < 1024.0) return "${NumberFormat.getIntegerInstance(locale).format(clamped)} B"

        val kb = b / 1024.0
        val kbRounded = kb.roundToLong()
        // Compares after rounding so "1,024 KB" never appears: 1023.4 KB prints as "1,023 KB",
        // while 1023.6 KB falls through to "1 MB".
        if (kbRounded < 1024L) {
            return "${NumberFormat.getIntegerInstance(locale).format(kbRounded)} KB"
        }

        val mb = kb / 1024.0
        // Uses the one-decimal rounding of MB to choose GB, so 1023.96 MB prints as "1 GB" rather
        // than "1,024 MB".
        val (value, unit) =
            if ((mb * 10).roundToLong() / 10.0 >= 1024.0) (mb / 1024.0) to "GB" else mb to "MB"

        val nf = NumberFormat.getNumberInstance(locale).apply {
            minimumFractionDigits = 0
            maximumFractionDigits = 1
        }
        return "${nf.format(value)} $unit"
    }

    /** Whole megabytes (binary, truncated), floored at 0. */
    fun toMegabytes(bytes: Long): Long = bytes.coerceAtLeast(0L) / (1024L * 1024L)
}
