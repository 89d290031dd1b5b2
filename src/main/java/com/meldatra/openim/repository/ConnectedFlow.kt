/*
 * Turns a stream of connection events into a Unit stream that fires once per Connected event. Each
 * collect call wraps the caller's collector in a new ConnectedCollector and collects the source
 * through it.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectedFlow(
    private val source: Flow<OpenIMEvent.Connection>
) : Flow<Unit> {
    override suspend fun collect(collector: FlowCollector<Unit>) {
        source.collect(ConnectedCollector(collector))
    }
}
