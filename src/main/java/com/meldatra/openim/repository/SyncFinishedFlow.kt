/*
 * Reduces a conversation event stream to one Unit per SyncFinished event. Each collect call runs
 * the source through a new SyncFinishedCollector.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SyncFinishedFlow(
    private val source: Flow<OpenIMEvent.Conversation>
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        source.collect(SyncFinishedCollector(collector))
    }
}
