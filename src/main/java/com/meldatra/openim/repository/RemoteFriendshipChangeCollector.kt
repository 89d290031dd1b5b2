/*
 * Forwards only OpenIMEvent.Friend values to the wrapped collector and drops every other event;
 * RemoteFriendshipChangeFlow uses it.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteFriendshipChangeCollector(
    private val collector: FlowCollector<OpenIMEvent.Friend>,
) : FlowCollector<OpenIMEvent> {
    override suspend fun emit(value: OpenIMEvent) {
        if (value is OpenIMEvent.Friend) collector.emit(value)
    }
}
