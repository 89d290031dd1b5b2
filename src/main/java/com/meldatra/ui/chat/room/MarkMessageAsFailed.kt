package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.database.entity.MessageRateLimitData

internal class MarkMessageAsFailed(
    private val data: MessageRateLimitData,
) : (String, ChatMessageEntity) -> ChatMessageEntity {
    override fun invoke(clientMsgID: String, msg: ChatMessageEntity): ChatMessageEntity {
        return if (msg.status != 2) {
            msg.copy(status = 3, sendFailedLocally = false, messageRateLimit = data)
        } else {
            msg
        }
    }
}
