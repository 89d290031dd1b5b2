/*
 * Passes downstream only values that, read as a Long, equal groupId; any non-Number value makes
 * the cast throw.
 */
package com.meldatra.core.call.data.repository

import kotlinx.coroutines.flow.FlowCollector

internal class FilterCollector(private val collector: FlowCollector<Any?>, private val groupId: Long) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val emitId = (value as Number).toLong()
        if (emitId == groupId) {
            collector.emit(value)
        }
    }
}
