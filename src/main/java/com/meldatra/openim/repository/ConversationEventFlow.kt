package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ConversationEventFlow(
    private val source: Flow<OpenIMEvent>
) : Flow<OpenIMEvent.Conversation> {
    override suspend fun collect(collector: FlowCollector<OpenIMEvent.Conversation>) {
        // Each collect call collects the source anew, passing on only conversation events.
        // Only OpenIMEvent.Conversation values reach the collector; everything else is dropped.
        source.collect(ConversationEventFilterCollector(collector))
    }
}
