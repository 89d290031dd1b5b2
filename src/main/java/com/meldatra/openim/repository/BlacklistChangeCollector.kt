/*
 * Turns each blacklist change event into a Unit request on a channel, so the work happens
 * elsewhere.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

private class BlacklistChangeCollector(
    private val requests: Channel<Unit>,
) : FlowCollector<OpenIMEvent.Friend.Blacklist> {

    override suspend fun emit(value: OpenIMEvent.Friend.Blacklist) {
        // trySend does not suspend and its result is ignored, so a request the channel refuses is
        // dropped.
        requests.trySend(Unit)
    }
}
