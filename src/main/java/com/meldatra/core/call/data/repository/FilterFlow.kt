/*
 * Wraps a flow so that each collection goes through FilterCollector, which delivers only values
 * equal to groupId.
 */
package com.meldatra.core.call.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilterFlow(private val flow: Flow<Any?>, private val groupId: Long) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(FilterCollector(collector, groupId))
    }
}
