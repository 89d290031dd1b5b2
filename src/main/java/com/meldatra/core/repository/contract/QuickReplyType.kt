/*
 * Maps each quick reply kind to its wire string.
 */
package com.meldatra.core.repository.contract

enum class QuickReplyType(val wire: String) {
    TEXT("text"), IMAGE("image"), FILE("file");

    companion object {
        /**
         * Returns null for null or unmatched input.
         */
        fun fromWire(value: String?): QuickReplyType? = entries.firstOrNull { it.wire == value }
    }
}
