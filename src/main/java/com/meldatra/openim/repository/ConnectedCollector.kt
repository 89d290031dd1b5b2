/*
 * Passes on only Connected connection events, as a bare Unit signal; every other connection state
 * is dropped.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedCollector(
    private val collector: FlowCollector<Unit>
) : FlowCollector<OpenIMEvent.Connection> {
    override suspend fun emit(value: OpenIMEvent.Connection) {
        if (value is OpenIMEvent.Connection.Connected) {
            collector.emit(Unit)
        }
    }
}
