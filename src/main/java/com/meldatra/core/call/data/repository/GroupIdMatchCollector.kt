/*
 * Passes an id downstream only when it equals groupId, so with groupId 7 the values 5, 7, 7 emit 7
 * twice.
 */
package com.meldatra.core.call.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits only when groupId matches.
 */
class GroupIdMatchCollector(
    private val collector: FlowCollector<Long>,
    private val groupId: Long
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (value == groupId) collector.emit(value)
    }
}
