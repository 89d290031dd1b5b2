package com.meldatra.ui.utils

/**
 * One thing to share: plain text, or a file/URL with its MIME type and name.
 */
data class ShareItem(
    val text: String? = null,
    val url: String? = null,
    val sourceUrl: String? = null,
    val mimeType: String? = null,
    val fileName: String? = null,
    val isMigrated: Boolean = false,
    val needsRequestHeaders: Boolean = false,
) {
    fun text(): String? = text

    fun source(): String? = sourceUrl ?: url

    fun title(): String? = fileName

    fun mimeType(): String? = mimeType

    /** A migrated URL is downloaded as it is, without resolving it again. */
    fun asAttachment(): Boolean = isMigrated || needsRequestHeaders
}
