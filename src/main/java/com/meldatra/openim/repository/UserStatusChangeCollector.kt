/*
 * Each trigger emission drains pending online-status updates from the event hub, ignoring the
 * emitted Long. It merges them into a copy of the online-state map under presenceLock and
 * publishes the copy in one assignment. Users needing a fresh presence query are gathered inside
 * the lock and scheduled after it is released.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.FriendOnlineState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class UserStatusChangeCollector(
    private val repository: IMFriendRepository,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        val updates = repository.eventHub.drainUserStatus()
        if (updates.isEmpty()) return
        val refreshUserIds = mutableListOf<String>()
        synchronized(repository.presenceLock) {
            val states = repository._onlineStates.value.toMutableMap()
            updates.forEach { status ->
                val userId = status.userID?.takeIf(String::isNotBlank) ?: return@forEach
                val current = states[userId]
                val shouldSetOffline = status.status == 0 && current?.isOnline == true
                val online = status.status != 0
                // Status 0 for a user currently online resets lastOnlineTime to 0 and queues a
                // refresh. Status 0 for a user already offline or unknown keeps the previous time,
                // or 0 if there is none.
                val lastOnlineTime = if (!online && shouldSetOffline) {
                    0L
                } else {
                    current?.lastOnlineTime ?: 0L
                }
                val lastOnlineCategory = status.lastOnlineCategory
                states[userId] = FriendOnlineState(
                    userID = userId,
                    isOnline = online,
                    lastOnlineTime = lastOnlineTime,
                    lastOnlineCategory = lastOnlineCategory,
                )
                // Users that just went offline or report an unknown category get a presence refresh.
                if (shouldSetOffline || lastOnlineCategory !in IMFriendRepository.KNOWN_CATEGORIES) {
                    refreshUserIds += userId
                }
            }
            repository._onlineStates.value = states
        }
        repository.schedulePresenceRefresh(refreshUserIds)
        Timber.d("IMFriendRepository: applied %d online status update(s)", updates.size)
    }
}
