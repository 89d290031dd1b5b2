/*
 * Splits pipe-delimited strings: for "a|b|c", firstSegment gives "a" and tailSegments gives ["b",
 * "c"]. Blank input gives empty results.
 */
package com.meldatra.core.utils

internal object PipeStringUtils {
    fun firstSegment(value: String?): String {
        if (value.isNullOrBlank()) return ""
        return value.substringBefore(delimiter = '|', missingDelimiterValue = value)
    }

    fun tailSegments(value: String?): List<String> {
        if (value.isNullOrBlank()) return emptyList()
        return value.split("|").let { parts ->
            if (parts.size > 1) parts.drop(1) else emptyList()
        }
    }
}
