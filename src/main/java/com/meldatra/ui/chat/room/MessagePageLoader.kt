/*
 * Loads up to 20 messages of the current conversation, passing a null anchor.
 */
package com.meldatra.ui.chat.room

class MessagePageLoader(
    private val model: BaseChatViewModel
) {
    suspend operator fun invoke() =
        model.messageRepository.loadMessages(model.conversationID, null, 20)
}
