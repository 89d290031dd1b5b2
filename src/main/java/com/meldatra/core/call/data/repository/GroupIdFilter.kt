/*
 * Restricts a flow of group ids to one configured groupId by routing every collect through a
 * GroupIdMatchCollector.
 */
package com.meldatra.core.call.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow filter by groupId.
 */
class GroupIdFilter(
    private val flow: Flow<Long>,
    private val groupId: Long
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(GroupIdMatchCollector(collector, groupId))
    }
}
