/*
 * On every connected event, asks the repository to resubscribe and to refresh presence for all
 * users it currently tracks.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector

private class ReconnectCollector(
    private val repository: IMFriendRepository,
) : FlowCollector<OpenIMEvent.Connection.Connected> {

    override suspend fun emit(value: OpenIMEvent.Connection.Connected) {
        // trySend does not suspend, so a refused resubscribe request is dropped rather than
        // holding up the presence refresh.
        repository.subscriptionOps.trySend(IMFriendRepository.SubscriptionOp.Resubscribe)
        repository.schedulePresenceRefresh(repository.trackedUserIds())
    }
}
