/*
 * Maps each emitted group cache list to its size, so an empty list yields 0 and duplicate entries
 * count as separate items.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MyGroupListCacheEntity

import kotlinx.coroutines.flow.FlowCollector

internal class GroupCountMapCollector(
    private val collector: FlowCollector<Int>,
) : FlowCollector<List<MyGroupListCacheEntity>> {
    override suspend fun emit(value: List<MyGroupListCacheEntity>) {
        collector.emit(value.size)
    }
}
