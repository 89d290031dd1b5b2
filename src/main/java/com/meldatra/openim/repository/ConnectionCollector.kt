/*
 * Narrows an untyped event stream to connection events. Values that are not OpenIMEvent.Connection
 * are dropped, and the rest pass on unchanged.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionCollector(
    private val collector: FlowCollector<OpenIMEvent.Connection>
) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is OpenIMEvent.Connection) {
            collector.emit(value)
        }
    }
}
