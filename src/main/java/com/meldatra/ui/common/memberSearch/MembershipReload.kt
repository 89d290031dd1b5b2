package com.meldatra.ui.common.memberSearch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Retry state machine for loads that depend on membership readiness.
 *
 * Each [beginLoad] returns a generation token; stale callbacks carrying an
 * older token are discarded, and a rejected [transitionIfCurrent] leaves
 * state untouched.
 *
 * A load that finds no session waits (WAITING -> FAILED after
 * [timeoutMillis]) for readiness. Whenever [readiness] signals while ready,
 * [retry] is attempted.
 *
 * The signal collector runs in [scope].
 */
class MembershipReload(
    private val scope: CoroutineScope,
    private val readiness: MembershipReadiness,
    private val reload: () -> Unit,
    private val onWaitExpired: () -> Unit = {},
    private val timeoutMillis: Long = 10_000L,
    private val maxRetries: Int = 3,
) {
    enum class Phase {
        IDLE,
        LOADING,
        WAITING,
        FAILED,
    }

    private val lock = Any()

    private var phase: Phase = Phase.IDLE
    private var generation = 0L
    private var retryCount = 0
    private var waitJob: Job? = null

    init {
        // Lives as long as the scope. A signal that arrives while not ready is dropped.
        scope.launch {
            readiness.signals.collect {
                if (readiness.isReady()) retry()
            }
        }
    }

    /**
     * Starts a load and returns its generation token.
     *
     * [keepRetries] keeps the retry count; otherwise it is reset.
     */
    fun beginLoad(keepRetries: Boolean): Long =
        synchronized(lock) {
            // Stops the pending wait timer so it cannot expire into the new load.
            waitJob?.cancel()
            if (!keepRetries) retryCount = 0
            phase = Phase.LOADING
            // Incrementing makes every earlier token stale.
            ++generation
        }

    /** Marks the load with [token] as failed. */
    fun markFailed(token: Long) {
        transitionIfCurrent(token, Phase.FAILED)
    }

    /** Moves to [newPhase] if [token] is current and the machine is not idle. */
    fun transitionIfCurrent(
        token: Long,
        newPhase: Phase,
    ) {
        synchronized(lock) {
            // After a reset to IDLE, late callbacks cannot revive the machine.
            if (token != generation || phase == Phase.IDLE) return
            waitJob?.cancel()
            phase = newPhase
        }
    }

    /**
     * Reloads from WAITING or FAILED.
     *
     * Capped at [maxRetries] so a persistent failure cannot loop forever.
     */
    fun retry() {
        val shouldReload =
            synchronized(lock) {
                // LOADING and IDLE never retry, so a signal during an active load is ignored. The
                // count is reset only by beginLoad(false).
                if ((phase == Phase.WAITING || phase == Phase.FAILED) && retryCount < maxRetries) {
                    retryCount++
                    true
                } else {
                    false
                }
            }
        // reload runs outside the lock, so other threads are not blocked while it runs.
        if (shouldReload) reload()
    }

    /**
     * The current load found no session: wait up to [timeoutMillis], then
     * move to FAILED and call [onWaitExpired].
     *
     * Ignored unless [token] is current and the load is still LOADING.
     */
    fun sessionUnavailable(token: Long) {
        synchronized(lock) {
            if (token != generation || phase != Phase.LOADING) return
            phase = Phase.WAITING
            waitJob =
                scope.launch {
                    delay(timeoutMillis)
                    // Rechecks after the delay, since a newer load or another transition may have
                    // happened meanwhile.
                    val expired =
                        synchronized(lock) {
                            if (token == generation && phase == Phase.WAITING) {
                                phase = Phase.FAILED
                                true
                            } else {
                                false
                            }
                        }
                    if (expired) onWaitExpired()
                }
        }
        // Readiness may already hold; check once now rather than waiting for
        // the next signal.
        if (readiness.isReady()) {
            // Posted to the scope, so reload does not run inside this call.
            scope.launch { retry() }
        }
    }

    /** Returns the load with [token] to IDLE. */
    fun resetIfCurrent(token: Long) {
        transitionIfCurrent(token, Phase.IDLE)
    }

    companion object
}
