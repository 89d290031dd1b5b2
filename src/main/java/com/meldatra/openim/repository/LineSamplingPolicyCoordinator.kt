/*
 * Keeps a line-sampling policy refreshed from the server's app config while a session is
 * authenticated. Each session gets an epoch from policies.arm(), and each fetch captures that
 * epoch and passes it to updatePolicy together with the parsed policy. Refreshes are forced at
 * session start and otherwise run only in the foreground, driven by a repeating timer that is
 * restarted on foreground changes, and they are throttled by REFRESH_INTERVAL_MS since the last
 * attempt. All fields are guarded by lock, while jobs are cancelled or started outside it.
 */
package com.meldatra.openim.repository

import android.os.SystemClock
import com.meldatra.core.utils.LineSamplingPolicyStore
import com.meldatra.openim.api.model.LineSamplingPolicyParser
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

class LineSamplingPolicyCoordinator(
    private val repository: ChatServerRepository,
    private val policies: LineSamplingPolicyStore,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private val lock = Any()
    // Null means no authenticated session; otherwise it holds the value from policies.arm() that
    // tags fetches.
    private var epoch: Long? = null
    private var inFlight: Job? = null
    private var timer: Job? = null
    private var lastAttemptMs: Long? = null
    private var foreground = false

    fun beginAuthenticatedSession(
        clientId: String,
        environment: String,
        entryCode: String,
        userId: String,
    ) {
        // Any blank credential is treated like a logout.
        if (listOf(clientId, environment, entryCode, userId).any(String::isBlank)) {
            invalidate()
            return
        }
        // The old job is cancelled here, but inFlight stays set, so requestRefresh returns early;
        // the old job's completion handler then sees the new epoch and starts the forced retry.
        val staleRequest = synchronized(lock) {
            epoch = policies.arm()
            lastAttemptMs = null
            inFlight
        }
        staleRequest?.cancel()
        requestRefresh(force = true)
        restartTimer()
    }

    fun invalidate() {
        val jobs = synchronized(lock) {
            epoch = null
            policies.reset()
            lastAttemptMs = null
            // Only timer is cleared; inFlight is left for its completion handler, so no new
            // request starts before the old one finishes.
            listOfNotNull(inFlight, timer).also { timer = null }
        }
        jobs.forEach(Job::cancel)
    }

    fun onForegroundChanged(value: Boolean) {
        synchronized(lock) {
            // Repeated notifications with the same value do nothing.
            if (foreground == value) return
            foreground = value
        }
        if (value) requestRefresh()
        restartTimer()
    }

    private fun requestRefresh(force: Boolean = false) {
        val (expected, job) = synchronized(lock) {
            val expected = epoch ?: return
            if (!force && !foreground) return
            if (inFlight != null || !scope.isActive) return
            val now = nowMs()
            val lastAttempt = lastAttemptMs?.let { now - it }
            // With the last attempt at 0 and now at 600000, the difference lies in 0 until 900000,
            // so the call is skipped; a negative difference does not block.
            if (lastAttempt != null && lastAttempt in 0 until REFRESH_INTERVAL_MS) return
            lastAttemptMs = now
            // LAZY start lets inFlight be assigned and the completion handler registered before
            // the body can run.
            expected to scope.launch(start = CoroutineStart.LAZY) {
                // Skip the request if the session changed before the job ran.
                if (synchronized(lock) { epoch != expected }) return@launch
                val response = try {
                    repository.getAppConfig().first()
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    return@launch
                }
                try {
                    if (response.isSuccess) {
                        val policy = LineSamplingPolicyParser.parse(response.data?.sentryLineSampling)
                        policies.updatePolicy(expected, policy)
                    }
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    // Refresh failures are ignored.
                }
            }.also { inFlight = it }
        }

        job.invokeOnCompletion {
            // Retry once more if a new session started while this request was running.
            val shouldRetry = synchronized(lock) {
                // Only the job recorded in inFlight may clear it.
                if (inFlight !== job) return@invokeOnCompletion
                inFlight = null
                epoch != null && epoch != expected
            }
            if (shouldRetry) requestRefresh(force = true)
        }
        job.start()
    }

    private fun restartTimer() {
        val (previous, replacement) = synchronized(lock) {
            val old = timer
            timer = if (!foreground || epoch == null || !scope.isActive) {
                null
            } else {
                // If the last attempt was 5 minutes ago, the first delay is 600000 ms; with no
                // attempt, or one 15 or more minutes ago, it is the full 900000 ms.
                val interval = lastAttemptMs?.let { nowMs() - it }
                val delayMs = interval
                    ?.takeIf { it in 0 until REFRESH_INTERVAL_MS }
                    ?.let { REFRESH_INTERVAL_MS - it }
                    ?: REFRESH_INTERVAL_MS
                scope.launch(start = CoroutineStart.LAZY) {
                    delay(delayMs)
                    while (isActive) {
                        requestRefresh()
                        delay(REFRESH_INTERVAL_MS)
                    }
                }
            }
            old to timer
        }
        previous?.cancel()
        replacement?.start()
    }

    private companion object {
        /**
         * 15 minutes, or 900000 ms.
         */
        const val REFRESH_INTERVAL_MS = 15 * 60_000L
    }
}
