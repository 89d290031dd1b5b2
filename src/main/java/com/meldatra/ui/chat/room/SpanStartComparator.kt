/*
 * Orders name spans by their start offset in the editable; with a null editable, every pair
 * compares equal.
 */
package com.meldatra.ui.chat.room

import android.text.Editable
import ui.chat.span.UserNameSpan
import java.util.Comparator

/**
 * 按字符开始位置对 span 排序
 */
class SpanStartComparator(
    private val editable: Editable?
) : Comparator<UserNameSpan> {
    override fun compare(o1: UserNameSpan, o2: UserNameSpan): Int {
        val start1 = editable?.getSpanStart(o1)
        val start2 = editable?.getSpanStart(o2)
        return compareValues(start1, start2)
    }
}
