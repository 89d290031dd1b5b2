/*
 * Flow of message events only, produced by collecting the source event flow through
 * MessageEventFilterCollector each time it is collected.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MessageOnlyFlow(
    private val flow: Flow<OpenIMEvent>
) : Flow<OpenIMEvent.Message> {
    override suspend fun collect(collector: FlowCollector<OpenIMEvent.Message>) {
        flow.collect(MessageEventFilterCollector(collector))
    }
}
