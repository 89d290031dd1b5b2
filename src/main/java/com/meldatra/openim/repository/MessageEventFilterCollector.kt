/*
 * Narrows a general event stream to message events, passing them on unchanged and dropping every
 * other event type.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class MessageEventFilterCollector(
    private val collector: FlowCollector<OpenIMEvent.Message>
) : FlowCollector<OpenIMEvent> {
    override suspend fun emit(value: OpenIMEvent) {
        if (value is OpenIMEvent.Message) collector.emit(value)
    }
}
