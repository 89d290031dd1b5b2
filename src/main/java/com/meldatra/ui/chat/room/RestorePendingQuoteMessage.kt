/*
 * Suspends until the view model's messages include a message item whose client message ID equals
 * the quote, then returns that message.
 */
package com.meldatra.ui.chat.room

import chatlist.ChatListItem
import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull

internal suspend fun BaseChatFragment.restorePendingQuoteMessage(quote: String): ChatMessageEntity? {
    // Lists with no match map to null and are skipped, so first() keeps waiting.
    return viewModel.messagesFlow.mapNotNull { messages ->
        messages.firstNotNullOfOrNull { (it as? ChatListItem.MessageItem)?.message?.takeIf { m -> m.clientMsgID == quote } }
    }.first()
}
