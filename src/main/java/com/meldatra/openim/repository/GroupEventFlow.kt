/*
 * Exposes only the OpenIMEvent.Group values of an untyped source flow. Each collect call wraps the
 * collector in a GroupEventCollector, so the filtering happens per collection.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GroupEventFlow(
    private val source: Flow<Any>
) : Flow<OpenIMEvent.Group> {
    override suspend fun collect(collector: FlowCollector<OpenIMEvent.Group>) {
        source.collect(GroupEventCollector(collector))
    }
}
