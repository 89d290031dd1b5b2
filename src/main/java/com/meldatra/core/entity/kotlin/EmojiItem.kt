package com.meldatra.core.entity.kotlin

/**
 * An emoji of the input panel: [emojiCode] is the emoji text itself.
 */
data class EmojiItem(
    val emojiCode: String,
    val info: EmojiInfo,
) {
    /** The text inserted into the input box. */
    val char: String get() = emojiCode
}
