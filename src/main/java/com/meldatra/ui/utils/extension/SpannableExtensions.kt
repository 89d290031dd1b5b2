/*
 * Builds a SpannableString of the text in which every case-insensitive occurrence of query is
 * coloured by a foreground span, using the colour resolved from the colour resource.
 */
package com.meldatra.ui.utils.extension

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import com.meldatra.sdk.ColorIds
import androidx.core.content.ContextCompat

/**
 * 为字符串中的查询文本部分更改颜色
 * 使用不区分大小写的匹配
 */
fun String.highlightQuery(
    query: String,
    context: Context,
    @ColorRes color: Int = ColorIds.foreground_primary
): SpannableString {
    val spannable = SpannableString(this)

    // An empty query gets no spans, since searching for it would match at every index.
    if (query.isEmpty()) return spannable

    var startIndexOfQuery = 0

    while (true) {
        val indexOfQuery = indexOf(query, startIndexOfQuery, ignoreCase = true)
        if (indexOfQuery == -1) {
            break
        }

        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, color)),
            indexOfQuery,
            indexOfQuery + query.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Advancing one character instead of past the match also colours overlapping hits, so
        // "aaa" with query "aa" gets spans 0–2 and 1–3.
        startIndexOfQuery = indexOfQuery + 1
    }

    return spannable
}
