/*
 * Drops every value of an untyped event stream except connection-established events, which reach
 * the wrapped collector unchanged.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards only [OpenIMEvent.Connection.Connected].
 */
internal class ReconnectEventFilter(
    private val collector: FlowCollector<Any>,
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        // A pure type check with no state, so it can wrap any number of collectors.
        if (value is OpenIMEvent.Connection.Connected) collector.emit(value)
    }
}
