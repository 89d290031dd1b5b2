package com.meldatra.core.utils

/**
 * Formats the device and app facts shown in client metadata.
 */
class DisplayTextFormatter {

    /** "name (id)", e.g. "2.3.1 (231)"; just the id when the name is blank. */
    fun formatNameWithId(name: String?, id: Long): String =
        if (name.isNullOrBlank()) id.toString() else "$name ($id)"

    /** The non-blank parts joined with single spaces, e.g. "Google Pixel 8". */
    fun joinNonEmpty(vararg parts: String?): String =
        parts.filterNot { it.isNullOrBlank() }.joinToString(" ")

    /** "Android <release> (API <sdk>)", e.g. "Android 15 (API 35)". */
    fun formatAndroidVersion(release: String?, sdkInt: Int): String =
        "Android ${release.orEmpty()} (API $sdkInt)"

    companion object {
        val instance = DisplayTextFormatter()
    }
}
