/*
 * Maps chat-portal quick-reply failures to string resources, keyed first by error code and then by
 * reason text; only code 100 has entries.
 */
package com.meldatra.ui.error

import com.meldatra.sdk.StringResources

object QuickReplyErrors {

    private val quickReplyErrors = mapOf(
        100 to mapOf(
            "invalid_revision" to StringResources.error_quick_reply_invalid_revision,
            "not_found" to StringResources.error_quick_reply_not_found,
            "invalid_order" to StringResources.error_quick_reply_invalid_order,
            "invalid_text" to StringResources.error_quick_reply_invalid_text,
            "invalid_name" to StringResources.error_quick_reply_invalid_name,
            "invalid_category_name" to StringResources.error_quick_reply_invalid_category_name,
            "invalid_content" to StringResources.error_quick_reply_invalid_content,
            "invalid_attachment" to StringResources.error_quick_reply_invalid_attachment,
            "attachment_unavailable" to StringResources.error_quick_reply_attachment_unavailable,
            "file_too_large" to StringResources.error_quick_reply_file_too_large,
        ),
    )

    /**
     * Returns null for a null reason, an unknown code or an unknown reason. For example, (100,
     * "not_found") gives the not-found text and (101, "not_found") gives null.
     */
    fun findResId(errCode: Int, dlt: String?): Int? {
        if (dlt == null) return null
        return quickReplyErrors[errCode]?.get(dlt)
    }

    fun findMessageKey(errCode: Int, errDlt: String): String? {
        // Returns the reason itself when the code knows it, and null otherwise, so callers can use
        // it as a message key.
        return quickReplyErrors[errCode]?.takeIf { errDlt in it.keys }?.let { errDlt }
    }
}
