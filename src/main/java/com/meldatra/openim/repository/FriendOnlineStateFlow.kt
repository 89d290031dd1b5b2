package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.FriendOnlineState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a flow of online states keyed by user ID to the state of one friend,
 * falling back to an offline state when the friend has no entry.
 */
class FriendOnlineStateFlow(
    private val upstream: Flow<Map<String, FriendOnlineState>>,
    private val friendUserID: String
) : Flow<FriendOnlineState> {
    /**
     * Each upstream map emission yields exactly one state for this friend.
     */
    override suspend fun collect(collector: FlowCollector<FriendOnlineState>) {
        upstream.collect {
            val state = it[friendUserID]
            // A friend with no entry reads as offline, with zeroed numeric fields.
            collector.emit(state ?: FriendOnlineState(friendUserID, false, 0L, 0))
        }
    }
}
