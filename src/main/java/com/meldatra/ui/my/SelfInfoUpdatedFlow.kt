/*
 * Narrows an untyped event stream to SelfInfoUpdated events by collecting it through
 * SelfInfoUpdatedFilter.
 */
package com.meldatra.ui.my

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom Flow implementation for SelfInfoUpdated events
 */
internal class SelfInfoUpdatedFlow(private val flow: Flow<Any>) : Flow<OpenIMEvent.User.SelfInfoUpdated> {
    override suspend fun collect(collector: FlowCollector<OpenIMEvent.User.SelfInfoUpdated>) {
        // Events of any other type are dropped silently, and collection does not end.
        flow.collect(SelfInfoUpdatedFilter(collector))
    }
}
