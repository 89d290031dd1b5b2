/*
 * Loads up to 20 recovery messages for the current conversation, starting from the given anchor.
 */
package com.meldatra.ui.chat.room

class RecoveryMessagesLoader(
    private val model: BaseChatViewModel
) {
    suspend operator fun invoke(anchor: Any?) =
        model.messageRepository.loadRecoveryMessages(model.conversationID, anchor, 20)
}
