package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * The subset of friendship changes that trigger a friend list refresh:
 * added, deleted and info-changed.
 */
private class RemoteFriendshipFlow(
    private val upstream: Flow<OpenIMEvent.Friend>,
) : Flow<OpenIMEvent.Friend> {

    override suspend fun collect(collector: FlowCollector<OpenIMEvent.Friend>) {
        // Nothing is read from upstream until collect is called; each call subscribes separately.
        upstream.collect(RemoteFriendshipFilter(collector))
    }
}
