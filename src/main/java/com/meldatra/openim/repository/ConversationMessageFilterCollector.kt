/*
 * Forwards to the wrapped collector only those pairs whose first element equals the given
 * conversation ID, and silently drops all other pairs.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.FlowCollector

internal class ConversationMessageFilterCollector(
    private val collector: FlowCollector<Pair<String, ChatMessageEntity>>,
    private val conversationID: String
) : FlowCollector<Pair<String, ChatMessageEntity>> {
    override suspend fun emit(value: Pair<String, ChatMessageEntity>) {
        if (value.first == conversationID) collector.emit(value)
    }
}
