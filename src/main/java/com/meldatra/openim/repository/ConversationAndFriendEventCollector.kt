/*
 * Routes raw OpenIM events to the repository: conversation deletions go to onConversationEvent,
 * friend additions and deletions go to onFriendEvent, and every other event is dropped.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

private class ConversationAndFriendEventCollector(
    private val repository: IMConversationHistoryRepository
) : FlowCollector<OpenIMEvent> {
    override suspend fun emit(value: OpenIMEvent) {
        when (value) {
            is OpenIMEvent.Conversation.Deleted -> repository.onConversationEvent(value)
            is OpenIMEvent.Friend.Added,
            is OpenIMEvent.Friend.Deleted -> repository.onFriendEvent(value as OpenIMEvent.Friend)
            else -> Unit
        }
    }
}
