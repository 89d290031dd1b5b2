/*
 * Handles self-info updates by checking the session twice. It first snapshots the session
 * generation, then drops events for a different user, then rechecks the generation under the same
 * lock before writing the new user type to the state flow and to preferences. A real change queues
 * a refresh request once the lock is released.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

// Applies a SelfInfoUpdated event to the cached user type, ignoring events that arrive while no
// session is active, belong to another user, or outlive the session they were read in.
private class SelfInfoUpdatedCollector(
    private val repository: BusinessAccountRepository,
    private val scope: CoroutineScope,
) : FlowCollector<OpenIMEvent.User.SelfInfoUpdated> {
    override suspend fun emit(value: OpenIMEvent.User.SelfInfoUpdated) {
        // Capturing the generation first lets the later locked block detect a logout or new login
        // that happened during the user ID lookup.
        val sessionGeneration = synchronized(repository.sessionLock) {
            if (!repository.sessionActive) null else repository.sessionGeneration
        }
        if (sessionGeneration == null) {
            Timber.tag("BizAcct").d("ignore SelfInfoUpdated while session inactive")
            return
        }
        val eventUserId = value.info?.userID.orEmpty()
        // Any failure to read the current user ID becomes an empty string, which turns off the
        // mismatch check below.
        val currentUserId = runCatching {
            VChatCore.openIMClientManager.getCurrentUserID()
        }.getOrDefault("")
        // Only a non-blank mismatch is rejected. If either ID is blank the event is applied, so an
        // event whose info is null still passes.
        if (eventUserId.isNotBlank() &&
            currentUserId.isNotBlank() &&
            eventUserId != currentUserId
        ) {
            Timber.tag("BizAcct").w(
                "ignore stale SelfInfoUpdated eventUserID=%s currentUserID=%s",
                eventUserId,
                currentUserId,
            )
            return
        }
        var changed = false
        synchronized(repository.sessionLock) {
            if (!repository.sessionActive || sessionGeneration != repository.sessionGeneration) {
                return@synchronized
            }
            val oldType = repository._myUserType.value
            // A null info or userType keeps the old value, so nothing is recorded as changed.
            val newType = value.info?.userType ?: oldType
            Timber.tag("BizAcct").i(
                "[SelfInfoUpdated] callbackType=%s oldType=%d newType=%d changed=%s",
                value.info?.userType?.toString() ?: "null",
                oldType,
                newType,
                oldType != newType,
            )
            if (newType != oldType) {
                Timber.d("BusinessAccountRepository: userType changed $oldType -> $newType")
                repository._myUserType.value = newType
                // Stored as text under a fixed key, keeping the persisted type equal to the flow
                // value.
                repository.preferencesManager.setString(
                    "business_account_user_type",
                    newType.toString(),
                )
                changed = true
            }
        }
        // trySend does not suspend, and its result is not checked here.
        if (changed) {
            // Request a refresh outside the session lock.
            repository.userTypeRefreshRequests.trySend(Unit)
        }
    }
}
