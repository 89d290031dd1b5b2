/*
 * Fetches online presence for group members in batches and publishes it as a map from user id to
 * state. Callers set the group with updateTarget and feed member ids with captureMembersSnapshot.
 * One coroutine combines those with the user-type flow and runs handle on each change. Because
 * collectLatest cancels a running handle, the pre-request delay works as a debounce, so rapid
 * snapshots yield one request. Ids already answered for the current target are skipped, so later
 * snapshots only fetch newly seen members.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.core.repository.contract.GroupMemberPresenceResult
import com.meldatra.core.repository.contract.IGroupMemberPresenceRepository
import com.meldatra.core.repository.contract.FriendOnlineState
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class GroupMemberPresenceLoader(
    scope: CoroutineScope,
    private val repository: IGroupMemberPresenceRepository,
    effectiveUserType: StateFlow<Int>,
    private val delayMillis: Long = PRESENCE_REQUEST_DELAY_MS,
) {
    /**
     * Feeds Target.round, so each updateTarget call yields an unequal Target even for the same
     * group and flag, which resets requestedUserIds.
     */
    private val roundCounter = AtomicLong()
    private val targetState = MutableStateFlow<Target?>(null)
    private val pendingUserIds = MutableStateFlow<List<String>>(emptyList())
    private val presenceMap = MutableStateFlow<Map<String, FriendOnlineState>>(emptyMap())
    /**
     * Ids answered with Success or Denied for currentTarget; Failed ids are left out so they are
     * retried.
     */
    private val requestedUserIds = linkedSetOf<String>()
    private var lastGroupId: String? = null
    private var currentTarget: Target? = null
    /**
     * Set by a Dismissed result and not reset by clear, so that group stays blocked for this
     * loader's lifetime.
     */
    private var dismissedGroupId: String? = null

    val presenceMapFlow: StateFlow<Map<String, FriendOnlineState>> = presenceMap.asStateFlow()

    init {
        scope.launch {
            // Presence loads only while the effective user type equals 2 and the target also
            // allows viewing.
            combine(
                targetState,
                effectiveUserType.map { it == 2 }.distinctUntilChanged(),
                pendingUserIds,
            ) { target, canViewPresence, userIds ->
                Triple(target, canViewPresence, userIds)
            }.collectLatest { (target, canViewPresence, userIds) ->
                handle(target, canViewPresence, userIds)
            }
        }
    }

    fun updateTarget(
        groupId: String,
        canViewPresence: Boolean,
    ) {
        targetState.value = Target(
            groupId = groupId,
            canView = canViewPresence,
            round = roundCounter.incrementAndGet(),
        )
    }

    fun captureMembersSnapshot(userIDs: List<String>) {
        pendingUserIds.value = userIDs
    }

    fun clear() {
        presenceMap.value = emptyMap()
        lastGroupId = null
        currentTarget = null
        requestedUserIds.clear()
    }

    private suspend fun handle(
        target: Target?,
        canViewPresence: Boolean,
        pendingUserIds: List<String>,
    ) {
        if (target == null || !target.canView || !canViewPresence || target.groupId == dismissedGroupId) {
            clear()
            return
        }
        if (lastGroupId != target.groupId) {
            presenceMap.value = emptyMap()
            lastGroupId = target.groupId
        }
        if (currentTarget != target) {
            currentTarget = target
            requestedUserIds.clear()
        }
        // For example, 250 new ids send only the first 100; the rest wait until one of the
        // combined flows emits again.
        val ids = pendingUserIds
            .asSequence()
            .filter { it.isNotBlank() && it !in requestedUserIds }
            .distinct()
            .take(100)
            .toList()
        if (ids.isEmpty()) return
        delay(delayMillis)
        when (val result = repository.fetchGroupMemberPresence(target.groupId, ids)) {
            is GroupMemberPresenceResult.Success -> {
                requestedUserIds += ids
                // Entries for requested ids are replaced, so an id missing from the result loses
                // its old state.
                presenceMap.value = (presenceMap.value - ids.toSet()) +
                    result.users.mapValues { it.value.toOnlineState() }
            }

            GroupMemberPresenceResult.Denied -> {
                requestedUserIds += ids
                presenceMap.value = presenceMap.value - ids.toSet()
            }

            GroupMemberPresenceResult.Dismissed -> {
                dismissedGroupId = target.groupId
                clear()
            }

            is GroupMemberPresenceResult.Failed -> {
                // Ids are not marked requested, so the next emission asks for them again.
                presenceMap.value = presenceMap.value - ids.toSet()
            }
        }
    }

    private data class Target(
        val groupId: String,
        val canView: Boolean,
        val round: Long,
    )

    companion object {
        private const val PRESENCE_REQUEST_DELAY_MS = 300L
    }
}
