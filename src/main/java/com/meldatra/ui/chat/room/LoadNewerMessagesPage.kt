package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.MessagePage

internal class LoadNewerMessagesPage(
    private val model: BaseChatViewModel,
) : suspend () -> MessagePage {
    override suspend fun invoke(): MessagePage =
        model.messageRepository.loadNewerMessages(
            model.getConversationID(),
            model.newerAnchor,
            20,
        )
}
