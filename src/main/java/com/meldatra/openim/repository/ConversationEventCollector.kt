/*
 * Forwards every conversation event except deletions to onConversationEvent;
 * ConversationAndFriendEventCollector routes deletions instead.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

private class ConversationEventCollector(
    private val repository: IMConversationHistoryRepository
) : FlowCollector<OpenIMEvent.Conversation> {
    override suspend fun emit(value: OpenIMEvent.Conversation) {
        if (value !is OpenIMEvent.Conversation.Deleted) {
            repository.onConversationEvent(value)
        }
    }
}
