package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

internal object MarkLocalSendFailure :
    (String, ChatMessageEntity) -> ChatMessageEntity {
    override fun invoke(clientMsgID: String, msg: ChatMessageEntity): ChatMessageEntity {
        return if (msg.status == 2) {
            msg
        } else {
            msg.copy(sendFailedLocally = true)
        }
    }
}
