package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only the [OpenIMEvent.Friend] events of the upstream event flow.
 */
internal class RemoteFriendshipChangeFlow(
    private val upstream: Flow<OpenIMEvent>,
) : Flow<OpenIMEvent.Friend> {
    /**
     * Each collect wraps the downstream collector anew, so every collector runs its own collection
     * of the upstream flow.
     */
    override suspend fun collect(collector: FlowCollector<OpenIMEvent.Friend>) {
        upstream.collect(RemoteFriendshipChangeCollector(collector))
    }
}
