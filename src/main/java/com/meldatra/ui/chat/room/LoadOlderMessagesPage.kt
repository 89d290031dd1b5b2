package com.meldatra.ui.chat.room

internal class LoadOlderMessagesPage(
    private val model: BaseChatViewModel,
    private val anchor: Any?,
) : suspend () -> MessagePageLoadResult {
    override suspend fun invoke(): MessagePageLoadResult =
        model.messageRepository.loadMessages(
            model.getConversationID(),
            anchor,
            20,
        )
}
