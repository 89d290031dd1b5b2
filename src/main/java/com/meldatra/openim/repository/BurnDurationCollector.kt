/*
 * On each Changed or New conversation event, records every listed conversation's burn duration for
 * the current owner, tagged with a new revision.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

private class BurnDurationCollector(
    private val repository: IMMessageRepository,
) : FlowCollector<OpenIMEvent.Conversation> {
    override suspend fun emit(value: OpenIMEvent.Conversation) {
        // Other conversation event kinds give null, so nothing is stored, though the revision
        // counter still advances.
        val conversations = when (value) {
            is OpenIMEvent.Conversation.Changed -> value.conversations
            is OpenIMEvent.Conversation.New -> value.conversations
            else -> null
        }
        val ownerId = repository.getOwnerIdString()
        // One revision is taken per event and shared by every conversation in it.
        val revision = repository.burnRevision.incrementAndGet()
        conversations?.forEach {
            repository.rememberBurnDuration(
                ownerId,
                it.conversationID,
                it.burnDuration,
                revision,
            )
        }
    }
}
