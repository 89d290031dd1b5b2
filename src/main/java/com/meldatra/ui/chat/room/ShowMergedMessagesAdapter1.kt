package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

internal object ShowMergedMessagesAdapter1 : (ChatMessageEntity) -> Unit {
    /**
     * A stateless object, so one instance serves every message.
     */
    override fun invoke(message: ChatMessageEntity): Unit {
        handleMessage(message)
    }

    fun handleMessage(entity: ChatMessageEntity) {}
}
