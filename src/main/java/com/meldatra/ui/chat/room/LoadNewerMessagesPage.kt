package com.meldatra.ui.chat.room

internal class LoadNewerMessagesPage(
    private val model: BaseChatViewModel,
) : suspend () -> MessagePageLoadResult {
    override suspend fun invoke(): MessagePageLoadResult =
        model.messageRepository.loadNewerMessages(
            model.getConversationID(),
            model.newerAnchor,
            20,
        )
}
