package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.IMessageRepository
import io.openim.android.sdk.models.Message

/**
 * Resolves the native OpenIM message for a quoted client message ID in the current conversation.
 * Yields null when the repository returns anything other than a [Message].
 */
internal class QuoteOpenIMMessageSource(
    private val model: BaseChatViewModel,
    private val clientMsgId: String
) {
    /**
     * The safe cast turns a null or non-Message result into null instead of throwing
     * ClassCastException.
     */
    suspend operator fun invoke(): Message? =
        model.messageRepository.resolveNativeMessage(
            model.conversationID,
            clientMsgId
        ) as? Message
}
