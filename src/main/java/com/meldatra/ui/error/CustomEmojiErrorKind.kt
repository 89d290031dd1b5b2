package com.meldatra.ui.error

/**
 * What a custom-emoji error text means: the file is too large (limit in MB), its format is not
 * accepted, its source could not be read, or something else.
 */
sealed class CustomEmojiErrorKind {
    data class TooLarge(val limitMb: Int) : CustomEmojiErrorKind()
    data object UnsupportedFormat : CustomEmojiErrorKind()
    data object SourceUnreadable : CustomEmojiErrorKind()
    data object Other : CustomEmojiErrorKind()
}
