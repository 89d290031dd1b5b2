package com.meldatra.ui.error

/**
 * Outcome of a failed sticker upload: too large (limit in MB), cancelled, failed, or unknown.
 */
sealed class CustomEmojiError {
    data class TooLarge(val limitMb: Int) : CustomEmojiError()
    data object Cancelled : CustomEmojiError()
    data object Failed : CustomEmojiError()
    data object Unknown : CustomEmojiError()
}
