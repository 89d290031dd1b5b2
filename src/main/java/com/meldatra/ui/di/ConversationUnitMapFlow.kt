/*
 * Turns a conversation event flow into a signal flow that carries one Unit per event.
 */
package com.meldatra.ui.di

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 将会话事件流映射为 [Unit]，只保留"事件已触发"的信号。 */
class ConversationUnitMapFlow(
    private val upstream: Flow<OpenIMEvent.Conversation>,
) : Flow<Unit> {
    /**
     * Each emit suspends until the downstream emit returns, so upstream is held back by slow
     * consumers.
     */
    override suspend fun collect(collector: FlowCollector<Unit>) =
        upstream.collect(ConversationUnitMapCollector(collector))
}
