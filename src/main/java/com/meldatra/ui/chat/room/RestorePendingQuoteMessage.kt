package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull

/**
 * Suspends until a message with this client ID appears in messagesFlow.
 */
internal suspend fun BaseChatFragment.restorePendingQuoteMessage(quote: String): ChatMessageItem? {
    return viewModel.messagesFlow.mapNotNull { messages ->
        messages.firstOrNull { it.clientMsgID == quote }
    }.first()
}
