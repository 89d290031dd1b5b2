package com.meldatra.ui.search.chat

/** Converts a code-point offset and length into a char index range of [text], or null if out of bounds. */
fun codePointRange(text: String, offset: Int, length: Int): Pair<Int, Int>? {
    return try {
        // offsetByCodePoints throws for negative or overlong counts. For "a😀b", offset 1 and
        // length 1 give (1, 3), because the emoji takes two chars.
        val start = Character.offsetByCodePoints(text, 0, offset)
        val end = Character.offsetByCodePoints(text, start, length)
        if (start < 0 || start > text.length || start > end || end > text.length) {
            null
        } else {
            start to end
        }
    } catch (_: IndexOutOfBoundsException) {
        null
    }
}
