package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.MessagePage

internal class LoadOlderMessagesPage(
    private val model: BaseChatViewModel,
    private val anchor: Any?,
) : suspend () -> MessagePage {
    override suspend fun invoke(): MessagePage =
        model.messageRepository.loadMessages(
            model.getConversationID(),
            anchor,
            20,
        )
}
