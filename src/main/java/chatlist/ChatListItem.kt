package chatlist

import com.meldatra.core.database.entity.ChatMessageEntity

/** One row of the chat message list: a message, or the date separator above a day's messages. */
sealed class ChatListItem {
    data class MessageItem(val message: ChatMessageEntity) : ChatListItem() {
        val entity: ChatMessageEntity get() = message
    }

    data class DateSeparator(val date: Long) : ChatListItem()
}
