/*
 * Turns chat-portal error 100 into a custom emoji error kind, first by reading a size limit out of
 * the trimmed message and then by exact text match; map then folds those kinds into the
 * sticker-upload result types.
 */
package com.meldatra.ui.error

import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError

object CustomEmojiErrorMapper {
    private val customEmojiErrors = mapOf(
        "contentType must be image/png|jpeg|gif|webp" to CustomEmojiErrorKind.UnsupportedFormat,
        "custom emoji remote file validation failed" to CustomEmojiErrorKind.SourceUnreadable,
        "custom emoji file limit unavailable" to CustomEmojiErrorKind.Other,
        "fileSize out of range" to CustomEmojiErrorKind.Other,
    )

    private val fileSizePattern = Regex("""fileSize must not exceed (\d+)MB""")

    fun mapError(error: UiError): CustomEmojiErrorKind? {
        if (error.source != ErrSource.CHAT_PORTAL || error.errCode != 100) {
            return null
        }
        val msg = error.errMsg.trim()
        val sizeMatch = fileSizePattern.find(msg)
        if (sizeMatch != null) {
            // A limit of zero or one too large for Int gives null, and the exact-text table is
            // then not checked at all; "fileSize must not exceed 5MB" gives TooLarge(5).
            val mb = sizeMatch.groupValues[1].toIntOrNull()?.takeIf { it > 0 }
            return mb?.let(CustomEmojiErrorKind::TooLarge)
        }
        // Only a whole-message match counts, so any extra text gives null.
        return customEmojiErrors[msg]
    }

    /**
     * The same texts as [mapError], in the terms of a sticker upload.
     */
    fun map(error: UiError): CustomEmojiError? {
        return when (val kind = mapError(error)) {
            is CustomEmojiErrorKind.TooLarge -> CustomEmojiError.TooLarge(kind.limitMb)
            CustomEmojiErrorKind.UnsupportedFormat, CustomEmojiErrorKind.SourceUnreadable -> CustomEmojiError.Failed
            CustomEmojiErrorKind.Other -> CustomEmojiError.Unknown
            null -> null
        }
    }
}
