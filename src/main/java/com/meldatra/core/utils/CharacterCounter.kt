/*
 * Counts user-perceived characters with ICU's character BreakIterator: each boundary after the
 * first closes one grapheme cluster, so a combined sequence counts once.
 */
package com.meldatra.core.utils

import android.icu.text.BreakIterator

object CharacterCounter : TextMeasurer {
    override fun measure(text: CharSequence): Int {
        if (text.isEmpty()) return 0
        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(text.toString())
        var count = 0
        iterator.first()
        while (iterator.next() != BreakIterator.DONE) count++
        return count
    }
}
