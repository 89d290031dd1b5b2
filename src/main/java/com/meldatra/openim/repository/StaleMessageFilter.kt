/*
 * Predicate over cache entries, true when a message has a raw conversation ID and the state
 * snapshot reports its seq unreadable.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ConversationHistoryState
import io.openim.android.sdk.models.Message

internal class StaleMessageFilter(
    private val repository: IMMessageRepository,
    private val snapshot: ConversationHistoryState,
) : (Map.Entry<String, Message>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, Message>): Boolean {
        val message = entry.value
        val conversationId = repository.rawConversationID(message)
        // A null conversation ID gives false, so such entries survive removeAll.
        return conversationId != null &&
            !snapshot.isReadable(conversationId, message.seq)
    }
}
