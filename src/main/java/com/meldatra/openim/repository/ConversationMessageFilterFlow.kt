/*
 * Lazy flow that, on each collect call, collects the source again through
 * ConversationMessageFilterCollector, so the caller sees only pairs for one conversation.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConversationMessageFilterFlow(
    private val flow: Flow<Pair<String, ChatMessageEntity>>,
    private val conversationID: String
) : Flow<Pair<String, ChatMessageEntity>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, ChatMessageEntity>>) {
        flow.collect(ConversationMessageFilterCollector(collector, conversationID))
    }
}
