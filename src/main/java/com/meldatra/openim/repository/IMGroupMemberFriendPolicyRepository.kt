/*
 * Holds a flag for whether group members may add each other as friends, starting locked, and
 * refreshes it in the background from the chat server's app config. A session (entry code and user
 * id) and a request sequence number, both guarded by one monitor, tie each refresh to the state
 * that launched it. Starting a new session or invalidating resets the flag and bumps the sequence,
 * so any refresh still in flight is dropped. requestRefresh does nothing until
 * beginAuthenticatedSession has stored a session.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IGroupMemberFriendPolicyRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

class IMGroupMemberFriendPolicyRepository(
    private val chatServerRepository: ChatServerRepository,
    private val repositoryScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : IGroupMemberFriendPolicyRepository {
    private data class Session(val entryCode: String, val userId: String)

    private val lock = Any()
    private val _locked = MutableStateFlow(INITIAL_LOCKED)
    override val locked: StateFlow<Boolean> = _locked.asStateFlow()

    private var session: Session? = null
    private var requestSequence = 0L

    override fun beginAuthenticatedSession(entryCode: String, userId: String) {
        synchronized(lock) {
            invalidateLocked()
            // A blank entry code or user id leaves the session null, so later refreshes are
            // ignored and the flag stays locked.
            if (entryCode.isNotBlank() && userId.isNotBlank()) {
                session = Session(entryCode, userId)
            }
        }
    }

    override fun invalidate() {
        synchronized(lock) { invalidateLocked() }
    }

    override fun requestRefresh() {
        val request = synchronized(lock) {
            // With no session, this returns from requestRefresh before anything is launched.
            val current = session ?: return
            requestSequence += 1L
            current to requestSequence
        }
        repositoryScope.launch {
            // Checked again inside the coroutine, so a refresh that was superseded before it
            // started skips the server call.
            if (!synchronized(lock) {
                    isCurrentLocked(request.first, request.second)
                }
            ) {
                return@launch
            }
            try {
                val response = chatServerRepository.getAppConfig().first()
                val config = response.data
                if (response.isSuccess && config != null) {
                    // Only an explicit true unlocks. False or null keep the flag locked, so a null
                    // allowGroupMemberAddFriend gives locked = true.
                    val locked = config.allowGroupMemberAddFriend != true
                    synchronized(lock) {
                        // Checked again after the suspension. If the request captured sequence 3
                        // but an invalidate moved the counter to 4, the result is discarded.
                        if (isCurrentLocked(request.first, request.second)) {
                            _locked.value = locked
                        }
                    }
                } else {
                    Timber.w(
                        "Group member friend policy refresh returned errCode=${response.errCode}; keeping last value"
                    )
                }
            } catch (error: CancellationException) {
                // Rethrown so that cancelling repositoryScope stops the coroutine instead of being
                // logged as a refresh failure.
                throw error
            } catch (_: Exception) {
                Timber.w("Group member friend policy refresh failed; keeping last value")
            }
        }
    }

    private fun invalidateLocked() {
        session = null
        // Bumping the sequence makes every pending refresh fail isCurrentLocked.
        requestSequence += 1L
        _locked.value = INITIAL_LOCKED
    }

    private fun isCurrentLocked(expected: Session, sequence: Long): Boolean =
        session == expected && requestSequence == sequence

    private companion object {
        const val INITIAL_LOCKED = true
    }
}
