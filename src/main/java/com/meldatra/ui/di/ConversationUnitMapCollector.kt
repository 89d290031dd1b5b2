/*
 * Collector that replaces every conversation event with Unit, keeping only the fact that one
 * arrived.
 */
package com.meldatra.ui.di

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

/** 将会话事件映射为 [Unit] 后转发到下游的收集器。 */
class ConversationUnitMapCollector(private val collector: FlowCollector<Unit>) : FlowCollector<OpenIMEvent.Conversation> {
    /**
     * Emits once per upstream event, whatever its subtype.
     */
    override suspend fun emit(value: OpenIMEvent.Conversation) = collector.emit(Unit)
}
