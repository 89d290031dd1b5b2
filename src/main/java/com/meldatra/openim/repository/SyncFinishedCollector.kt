/*
 * Signals that conversation sync has finished: each SyncFinished event becomes one Unit
 * downstream, and other conversation events are dropped.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class SyncFinishedCollector(
    private val collector: FlowCollector<Unit>
) : FlowCollector<OpenIMEvent.Conversation> {
    override suspend fun emit(value: OpenIMEvent.Conversation) {
        if (value is OpenIMEvent.Conversation.SyncFinished) {
            collector.emit(Unit)
        }
    }
}
