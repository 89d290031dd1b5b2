/*
 * Passes added, deleted and info-changed friend events to the wrapped collector and drops every
 * other friend event, such as blacklist changes.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

internal class RemoteFriendshipFilter(
    private val collector: FlowCollector<OpenIMEvent.Friend>,
) : FlowCollector<OpenIMEvent.Friend> {

    override suspend fun emit(value: OpenIMEvent.Friend) {
        if (value is OpenIMEvent.Friend.Added ||
            value is OpenIMEvent.Friend.Deleted ||
            value is OpenIMEvent.Friend.InfoChanged
        ) {
            // Matches go through unchanged and in arrival order.
            collector.emit(value)
        }
    }
}
