/*
 * Tracks whether message search is allowed for the current signed-in session and publishes the
 * answer as a Boolean StateFlow that resets to true whenever a session begins or ends. A refresh
 * takes the current session and a new sequence number under the lock, then reads the app config on
 * the repository scope. The result is published only if both values still match, so
 * beginAuthenticatedSession must come first or refreshes do nothing.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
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

/**
 * OpenIM-backed implementation of [IMessageSearchPolicyRepository].
 *
 * The repository is scoped to one authenticated OpenIM session.
 * [allowed] defaults to `true` for each new session and is refreshed from
 * backend policy. [session] and [requestSequence] are synchronized by [lock];
 * a refresh result is accepted only while both still identify the session that
 * created the request.
 */
class IMMessageSearchPolicyRepository(
    private val chatServerRepository: ChatServerRepository,
    private val repositoryScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : IMessageSearchPolicyRepository {

    /**
     * Guards session, requestSequence and writes to _allowed, so the staleness check and the
     * publish happen as one step.
     */
    private val lock = Any()
    private val _allowed = MutableStateFlow(INITIAL_ALLOWED)
    override val allowed: StateFlow<Boolean> = _allowed.asStateFlow()

    private var session: Session? = null
    /**
     * Every refresh request and every invalidation increments this counter. For example, a refresh
     * that takes 5 loses to an invalidate that raises it to 6, so its result is dropped.
     */
    private var requestSequence: Long = 0L

    override fun beginAuthenticatedSession(entryCode: String, userId: String) {
        synchronized(lock) {
            invalidateLocked()
            // Blank credentials leave session null, so later refreshes return at once and allowed
            // keeps its initial value.
            if (entryCode.isNotBlank() && userId.isNotBlank()) {
                session = Session(entryCode = entryCode, userId = userId)
            }
        }
    }

    override fun invalidate() {
        synchronized(lock) { invalidateLocked() }
    }

    override fun requestRefresh() {
        val request = synchronized(lock) {
            val activeSession = session ?: return
            // A newer refresh in the same session also raises the sequence, so only the latest
            // request can publish.
            val sequence = ++requestSequence
            activeSession to sequence
        }

        repositoryScope.launch {
            // This early check skips the network call when the request was superseded before the
            // coroutine started.
            if (!synchronized(lock) { isCurrentLocked(request.first, request.second) }) {
                return@launch
            }

            try {
                val response = chatServerRepository.getAppConfig().first()
                val payload = response.data
                // A failed or empty response keeps the current value and does not reset it to the
                // default.
                if (!response.isSuccess || payload == null) {
                    Timber.w(
                        "Message search policy refresh returned errCode=${response.errCode}; keeping last value",
                    )
                    return@launch
                }

                // An absent field allows search.
                val remoteAllowed = payload.allowMessageSearch != false
                // The check is repeated because the session may have ended or been replaced during
                // the fetch.
                synchronized(lock) {
                    if (isCurrentLocked(request.first, request.second)) {
                        _allowed.value = remoteAllowed
                    }
                }
            } catch (e: CancellationException) {
                // Rethrowing lets cancellation of repositoryScope stop the coroutine instead of
                // being logged as a failed refresh.
                throw e
            } catch (e: Exception) {
                Timber.w("Message search policy refresh failed; keeping last value")
            }
        }
    }

    /**
     * Must be called with lock held. Clearing session and raising the sequence together makes
     * every in-flight request stale.
     */
    private fun invalidateLocked() {
        session = null
        ++requestSequence
        _allowed.value = INITIAL_ALLOWED
    }

    /**
     * Session is a data class, so == would match a new session with the same credentials, while
     * === still rejects requests from the earlier one.
     */
    private fun isCurrentLocked(expected: Session, sequence: Long): Boolean =
        session === expected && requestSequence == sequence

    private data class Session(val entryCode: String, val userId: String)

    private companion object {
        const val INITIAL_ALLOWED = true
    }
}
