/*
 * Collector that lets only sync-finished conversation events through to the wrapped collector.
 * ConversationSyncFilterFlow wraps each downstream collector in one.
 */
package com.meldatra.ui.di

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

/** 仅将 [OpenIMEvent.Conversation.SyncFinished] 转发到下游的收集器。 */
class ConversationSyncFilterCollector(private val collector: FlowCollector<OpenIMEvent.Conversation>) : FlowCollector<OpenIMEvent.Conversation> {
    override suspend fun emit(value: OpenIMEvent.Conversation) {
        // Every other Conversation subtype is dropped without any emission.
        if (value is OpenIMEvent.Conversation.SyncFinished) collector.emit(value)
    }
}
