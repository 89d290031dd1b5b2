/*
 * Keeps one push alias in line with the most recent bind or unbind request, sending at most one
 * set or delete call at a time. Requests record the desired state and pump. Pumping sends a
 * sequence-tagged operation unless one is already in flight, a retry is pending, or the confirmed
 * state already matches. Results are matched by sequence, then the coordinator pumps again,
 * schedules a delayed retry, or stops. All mutable state is guarded by one lock, and onBound runs
 * outside that lock.
 */
package com.meldatra.app.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

class JPushAliasCoordinator(
    private val scope: CoroutineScope,
    private val operations: Operations,
    private val onBound: (String) -> Unit = {},
    private val nowMs: () -> Long,
) {

    /** Performs the actual alias set/delete calls, tagged with a sequence number. */
    interface Operations {
        fun set(sequence: Int, alias: String)
        fun delete(sequence: Int)
    }

    /** Three-state alias model. */
    sealed interface AliasState {
        data object Unknown : AliasState
        data object Unbound : AliasState
        data class Bound(val alias: String) : AliasState
    }

    private val lock = Any()
    private var desired: AliasState? = null
    private var confirmed: AliasState = AliasState.Unknown
    private var inFlight: InFlight? = null
    private var retryCount = 0
    private var retryJob: Job? = null
    private var nextSequence = 1

    private class InFlight(
        val sequence: Int,
        val target: AliasState,
        val sentAtMs: Long,
    )

    fun bind(alias: String) = onIntent(AliasState.Bound(alias))
    fun unbind() = onIntent(AliasState.Unbound)

    // The lock is released before onBound runs, so caller code never runs while other threads
    // wait; an exception from the callback is logged and swallowed.
    fun onResult(sequence: Int, errorCode: Int) {
        val boundAlias = synchronized(lock) {
            onResultLocked(sequence, errorCode)
        }
        boundAlias?.let { accountId ->
            try {
                onBound(accountId)
            } catch (e: Exception) {
                Timber.tag(TAG).w(e, "onBound callback threw")
            }
        }
    }

    // A new intent resets the retry budget and cancels any pending retry, so it is attempted at
    // once rather than after an old backoff.
    private fun onIntent(target: AliasState) {
        synchronized(lock) {
            desired = target
            retryCount = 0
            retryJob?.cancel()
            retryJob = null
            pumpLocked()
        }
    }

    // Called inside synchronized(lock); returns the alias if a Bound alias was confirmed and is still desired, null otherwise
    private fun onResultLocked(sequence: Int, errorCode: Int): String? {
        val current = inFlight
        // Results for older sequences, such as one already dropped as lost by the timeout, cannot
        // change state.
        if (current == null || current.sequence != sequence) {
            Timber.tag(TAG).d("ignore result: sequence=%d, inFlight=%s", sequence, current?.sequence)
            return null
        }
        inFlight = null

        if (errorCode == 0) {
            confirmed = current.target
            retryCount = 0
            // This is reported only if still desired: after bind("a") then bind("b") while "a" is
            // in flight, success for "a" returns null and the pump sends "b".
            val boundAlias = (current.target as? AliasState.Bound)
                ?.takeIf { desired == it }
                ?.alias
            pumpLocked()
            return boundAlias
        }

        if (errorCode in RETRYABLE_CODES) {
            confirmed = AliasState.Unknown
            // retryCount is incremented only inside scheduleRetryLocked, so delays run 1000, 2000,
            // 4000, 8000 and 16000 ms for counts 0 to 4.
            val backoff = BASE_RETRY_DELAY_MS shl retryCount
            scheduleRetryLocked(errorCode, backoff)
            return null
        }

        // Codes in this set use a fixed 10 s delay, but they draw on the same retry budget as the
        // codes above.
        if (errorCode in THROTTLED_CODES) {
            confirmed = AliasState.Unknown
            scheduleRetryLocked(errorCode, THROTTLED_RETRY_DELAY_MS)
            return null
        }

        // Setting confirmed to Unknown means any later pump resends, even for the same target.
        confirmed = AliasState.Unknown
        Timber.tag(TAG).w("give up: errorCode=%d, sequence=%d (not retryable)", errorCode, sequence)
        return null
    }

    private fun pumpLocked() {
        val target = desired ?: return
        val current = inFlight
        if (current != null) {
            // The 30 s timeout is only checked when a pump happens; no timer enforces it.
            val elapsed = nowMs() - current.sentAtMs
            if (elapsed < IN_FLIGHT_TIMEOUT_MS) return
            Timber.tag(TAG).w("no result for sequence=%d within %dms, treat as lost", current.sequence, IN_FLIGHT_TIMEOUT_MS)
            inFlight = null
        }
        // If a retry is scheduled, don't pump — the retry timer will handle it
        if (retryJob?.isActive == true) return
        // With a confirmed state of Unknown this never matches, so nothing is skipped after a
        // failure.
        if (confirmed == target) return

        val sequence = nextSequence++
        inFlight = InFlight(sequence = sequence, target = target, sentAtMs = nowMs())
        try {
            when (target) {
                is AliasState.Bound -> operations.set(sequence, target.alias)
                AliasState.Unbound -> operations.delete(sequence)
                AliasState.Unknown -> Unit
            }
        } catch (e: Exception) {
            // No retry is scheduled here; another attempt waits for the next intent or pump.
            inFlight = null
            confirmed = AliasState.Unknown
            Timber.tag(TAG).e(e, "JPush alias operation threw: sequence=%d", sequence)
        }
    }

    // Called inside synchronized(lock)
    private fun scheduleRetryLocked(errorCode: Int, delayMs: Long) {
        // Once five retries have been used, nothing more is sent until a new intent resets
        // retryCount.
        if (retryCount >= MAX_RETRIES) {
            Timber.tag(TAG).w("give up: errorCode=%d after %d retries", errorCode, retryCount)
            return
        }
        retryCount++
        Timber.tag(TAG).w("retry %d/%d in %dms: errorCode=%d", retryCount, MAX_RETRIES, delayMs, errorCode)
        retryJob = scope.launch {
            delay(delayMs)
            synchronized(lock) {
                // This must be cleared first: the running job is still active, and pumpLocked
                // would otherwise return early.
                retryJob = null
                pumpLocked()
            }
        }
    }

    private companion object {
        const val TAG = "JPushAlias"
        const val BASE_RETRY_DELAY_MS = 1_000L
        const val THROTTLED_RETRY_DELAY_MS = 10_000L
        const val IN_FLIGHT_TIMEOUT_MS = 30_000L
        const val MAX_RETRIES = 5

        val RETRYABLE_CODES = setOf(
            6002,
            6014,
            6020,
            6022,
            6024,
        )

        val THROTTLED_CODES = setOf(
            6011,
            6030,
            6031,
        )
    }
}
