/*
 * Returns the longest prefix whose measured width fits maxWidth, growing it one code point per
 * step.
 */
package com.meldatra.core.utils

/**
 * 按测量宽度截取 [text] 的最长前缀，使其宽度不超过 [maxWidth]。逐码点累计测量，
 * 不会把一个代理对（emoji/补充平面字符）拆开。
 */
fun TextMeasurer.truncateToWidth(text: String, maxWidth: Int): String {
    if (maxWidth <= 0 || text.isEmpty()) return ""
    var end = 0
    while (end < text.length) {
        val next = end + Character.charCount(text.codePointAt(end))
        // On overflow, end stays at the last code-point boundary that fit.
        if (measure(text.substring(0, next)) > maxWidth) break
        end = next
    }
    return text.substring(0, end)
}
