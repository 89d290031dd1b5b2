/*
 * Builds a typed self-info update flow over an untyped event flow. Each collect subscribes to the
 * upstream again and routes its events through the filter.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private fun mapSelfInfoUpdatedFlow(upstream: Flow<Any?>): Flow<OpenIMEvent.User.SelfInfoUpdated> =
    object : Flow<OpenIMEvent.User.SelfInfoUpdated> {
        override suspend fun collect(collector: FlowCollector<OpenIMEvent.User.SelfInfoUpdated>) {
            upstream.collect(SelfInfoUpdatedFilter(collector))
        }
    }
