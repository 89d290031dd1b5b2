/*
 * Defines the two row kinds of the broadcast history list: a time header with display text, and a
 * wrapped broadcast history message.
 */
package com.meldatra.ui.my.chatsetting.broadcast

sealed class BroadcastListItem {
    data class TimeHeaderItem(
        val timeMillis: Long,
        val displayText: String
    ) : BroadcastListItem() {
        override fun toString(): String = "TimeHeader(timeMillis=$timeMillis, displayText=$displayText)"
    }

    data class MessageItem(val item: BroadcastHistoryUiItem) : BroadcastListItem() {
        override fun toString(): String = "Message(item=$item)"
    }
}
