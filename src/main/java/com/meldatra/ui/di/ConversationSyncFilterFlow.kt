/*
 * Flow wrapper that narrows a conversation event flow down to its sync-finished events.
 */
package com.meldatra.ui.di

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 仅放行 [OpenIMEvent.Conversation.SyncFinished] 事件。 */
class ConversationSyncFilterFlow(
    private val upstream: Flow<OpenIMEvent.Conversation>,
) : Flow<OpenIMEvent.Conversation> {
    /**
     * Adds no buffering or sharing: each collect call collects upstream anew through a fresh
     * filter collector.
     */
    override suspend fun collect(collector: FlowCollector<OpenIMEvent.Conversation>) =
        upstream.collect(ConversationSyncFilterCollector(collector))
}
