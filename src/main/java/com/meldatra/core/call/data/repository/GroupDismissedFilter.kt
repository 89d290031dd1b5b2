/*
 * Narrows an upstream flow to group-dismissed events by wrapping each downstream collector in
 * GroupDismissedFilterCollector on every collect.
 */
package com.meldatra.core.call.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow filter for GroupDismissed events.
 */
class GroupDismissedFilter(
    private val flow: Flow<Any?>
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(GroupDismissedFilterCollector(collector))
    }
}
