/*
 * Lets only conversation events from an untyped stream through to the wrapped collector and drops
 * every other value.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ConversationEventForwarder(
    private val collector: FlowCollector<Any>,
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is OpenIMEvent.Conversation) {
            collector.emit(value)
        }
    }
}
