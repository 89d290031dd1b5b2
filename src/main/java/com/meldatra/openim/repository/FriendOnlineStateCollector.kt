/*
 * For each incoming map of online states keyed by user ID, forwards one friend's entry to the
 * wrapped collector, or an offline state with zero times when the friend is absent.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.FriendOnlineState
import kotlinx.coroutines.flow.FlowCollector

class FriendOnlineStateCollector<T>(
    private val collector: FlowCollector<FriendOnlineState>,
    private val friendUserID: String
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val state = (value as Map<String, FriendOnlineState>)[friendUserID]
        collector.emit(state ?: FriendOnlineState(friendUserID, false, 0L, 0))
    }
}
