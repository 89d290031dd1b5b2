package com.meldatra.ui.common.businessbadge

/**
 * The three literal segments around the `%1$s` (name) and `%2$s` (badge)
 * placeholders of a sender summary format string.
 */
internal data class SenderSummaryParts(val prefix: String, val separator: String, val suffix: String) {
    companion object {
        /** @return the parts, or null unless [format] holds `%1$s` and `%2$s` exactly once each, in that order. */
        fun parse(format: String): SenderSummaryParts? {
            val nameIndex = format.indexOf("%1\$s")
            val badgeIndex = format.indexOf("%2\$s")
            // Null unless both placeholders are present and the name comes before the badge.
            if (nameIndex < 0 || badgeIndex < 0 || nameIndex > badgeIndex) return null
            // Searching past each first match finds a repeated placeholder, and a repeat is
            // rejected.
            if (format.indexOf("%1\$s", nameIndex + 1) >= 0 ||
                format.indexOf("%2\$s", badgeIndex + 1) >= 0
            ) {
                return null
            }
            // Each placeholder is four characters long. For example, "%1$s: %2$s" gives prefix "",
            // separator ": " and suffix "".
            return SenderSummaryParts(
                prefix = format.substring(0, nameIndex),
                separator = format.substring(nameIndex + 4, badgeIndex),
                suffix = format.substring(badgeIndex + 4),
            )
        }

        /**
         * The width left for the sender name beside a badge of [badgeWidthWithSpacing], floored
         * at zero; null when [totalAvailableWidth] is not known (not positive).
         */
        fun maxWidth(totalAvailableWidth: Int, badgeWidthWithSpacing: Int): Float? {
            if (totalAvailableWidth <= 0) return null
            return (totalAvailableWidth - badgeWidthWithSpacing).coerceAtLeast(0).toFloat()
        }

        /**
         * Two thirds of [height] minus [reserved], floored at zero.
         * Null when [height] is not positive.
         */
        fun computeOffset(
            height: Int,
            reserved: Int,
        ): Float? {
            if (height <= 0) return null
            // For example, height 300 with reserved 50 gives 150, and with reserved 250 gives 0.
            return (height * 2.0f / 3.0f - reserved).coerceAtLeast(0.0f)
        }
    }
}
