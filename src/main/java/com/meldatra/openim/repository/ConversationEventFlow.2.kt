package com.meldatra.openim.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ConversationEventFlow(
    private val source: Flow<Any>,
) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        // Only OpenIMEvent.Conversation values reach the collector; everything else is dropped.
        source.collect(ConversationEventForwarder(collector))
    }
}
