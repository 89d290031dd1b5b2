/*
 * Wraps an untyped upstream flow so that its collectors only ever receive connected events.
 */
package com.meldatra.openim.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ReconnectEventFlow(
    private val upstream: Flow<Any>,
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) {
        // Each collect call gets its own filter around the caller's collector.
        upstream.collect(ReconnectEventFilter(collector))
    }
}
