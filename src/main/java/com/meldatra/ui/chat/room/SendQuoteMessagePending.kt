/*
 * Builds a reply that quotes another message: a plain quote when no user IDs are mentioned,
 * otherwise an at-mention text message.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.manager.MessageManager
import io.openim.android.sdk.models.AtUserInfo
import io.openim.android.sdk.models.Message

internal suspend fun sendQuoteMessagePending(
    atUserIds: List<String>,
    manager: MessageManager,
    text: String,
    quoted: Message,
    atUsers: List<AtUserInfo>,
): Message = if (atUserIds.isEmpty()) {
    manager.createQuoteMessage(text, quoted)
} else {
    // The quoted message is passed last, so a message with mentions still carries the quote.
    manager.createTextAtMessage(text, atUserIds, atUsers, quoted)
}
