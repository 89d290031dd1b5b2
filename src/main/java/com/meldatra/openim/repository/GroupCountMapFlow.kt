/*
 * Exposes a Flow<Int> of group counts by collecting the cached group-list flow through
 * GroupCountMapCollector, with one count per list emission and no deduplication.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MyGroupListCacheEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GroupCountMapFlow(
    private val flow: Flow<List<MyGroupListCacheEntity>>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(GroupCountMapCollector(collector))
    }
}
