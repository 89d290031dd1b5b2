/*
 * Lets a conversation-only collector take values of any element type by passing on only
 * OpenIMEvent.Conversation values and silently dropping everything else.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ConversationEventFilterCollector<T>(
    private val collector: FlowCollector<OpenIMEvent.Conversation>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is OpenIMEvent.Conversation) {
            collector.emit(value)
        }
    }
}
