package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Looks up the sender nickname of a merged message by its sender id.
 */
internal class MergedMessageSenderName(
    private val entity: ChatMessageEntity
) : (String) -> String? {
    override fun invoke(sendID: String): String? {
        // When several merged messages share a sender, the first wins. No match gives null.
        return entity.mergedMessages
            .firstOrNull { it.sendID == sendID }
            ?.senderNickname
    }
}
