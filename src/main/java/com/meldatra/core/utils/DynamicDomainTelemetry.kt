/*
 * Decides whether domain-failure observations should be forwarded to a sink, and keeps a short
 * history of recent events to send along with each report. `record` sanitizes the input and
 * appends it to a ten-entry history unless it repeats the previous failure. It then applies, in
 * order: a reportability filter, an hourly cooldown, daily counters persisted through `store`,
 * per-instance attempt caps and a final capture gate. Only after all of these does it call `sink`.
 * The ledger is read once, cached in `history`, and rewritten before and after the sink call. An
 * exception inside the reporting step stops all later reports from this instance.
 */
package com.meldatra.core.utils

import android.os.SystemClock
import java.security.MessageDigest

class DynamicDomainTelemetry(
    private val store: DataStore,
    private val sink: (DomainCapture) -> Boolean,
    private val enabled: () -> Boolean,
    private val wallMillis: () -> Long = System::currentTimeMillis,
    private val monotonicMillis: () -> Long = SystemClock::elapsedRealtime,
    private val shouldCaptureLineReport: () -> Boolean = { true }
) {
    // Holds at most ten sanitized copies, oldest first. Each capture sends them as context.
    private val recentEvents = ArrayDeque<DomainObservation>()
    // Maps each fingerprint to the monotonic time of its last accepted report. It lives only in
    // memory and is pruned after an hour.
    private val lastReportedAt = mutableMapOf<String, Long>()
    private var suppressedCount = 0L
    // Counts attempts made by this instance, not per day. The caps are eight standard attempts and
    // two exhausted ones, and the shown code never resets them.
    private var standardAttempts = 0
    private var wsAttempts = 0
    private var history: DomainLedger? = null
    // Once set, history and suppression still update, but no further report is attempted.
    private var disabled = false

    @Synchronized
    fun record(input: DomainObservation) {
        // A throwing `enabled` callback is treated as disabled.
        val isEnabled = runCatching(enabled).getOrDefault(false)
        if (!isEnabled) return
        val event = input.sanitize()
        // An event is counted as suppressed at most once per call.
        var counted = false
        fun countSuppressed() {
            if (!counted) {
                suppressedCount++
                counted = true
            }
        }
        val previous = recentEvents.lastOrNull()
        if (previous?.isSameFailureAs(event) == true) {
            countSuppressed()
        } else {
            // When the history is full, the oldest entry is evicted so the size never exceeds ten.
            if (recentEvents.size == 10) recentEvents.removeFirst()
            recentEvents.addLast(event.copy())
        }
        // The history above is updated even for unreportable events, so context stays current.
        if (!event.shouldReport() || disabled) return
        try {
            val now = wallMillis().coerceAtLeast(0L)
            val monotonic = monotonicMillis()
            // The store is read lazily on first use; later calls reuse the cached ledger.
            val current = history ?: store.read().also { history = it }
            val fingerprint = event.digest()
            // Suppresses the report if any fingerprint was reported within the last hour. Keys
            // with no in-memory entry fall back to their persisted wall-clock success time, which
            // survives restarts.
            val recentlyFails = (current.successes.keys + lastReportedAt.keys).any { key ->
                val failed = lastReportedAt[key]
                val succeeded = current.successes[key]
                (failed != null && monotonic - failed < HOUR_MS) ||
                    (failed == null && succeeded != null && now - succeeded < HOUR_MS)
            }
            if (recentlyFails) {
                countSuppressed()
                return
            }

            // `today` is the number of days since the epoch. For example, `now` = 2·DAY_MS+5 gives
            // 2, and a ledger on day 1 then has its counters reset. `maxOf` keeps a clock moved
            // backwards from rewinding the day.
            val today = maxOf(current.day, now / DAY_MS)
            val state = if (today > current.day) {
                current.copy(day = today, general = 0, exhausted = 0)
            } else {
                current
            }
            when {
                event.isExhausted && (wsAttempts >= 2 || state.exhausted >= 2) -> {
                    countSuppressed()
                    return
                }
                !event.isExhausted && (standardAttempts >= 8 || state.general >= 10) -> {
                    countSuppressed()
                    return
                }
            }

            // Unlike the caps above, this gate does not count the event as suppressed.
            if (!runCatching(shouldCaptureLineReport).getOrDefault(false)) return
            // The budget is persisted before the sink runs, so a rejected or throwing sink still
            // uses an attempt. Successes older than an hour are dropped here.
            val updated = state.copy(
                general = state.general + if (event.isExhausted) 0 else 1,
                exhausted = state.exhausted + if (event.isExhausted) 1 else 0,
                successes = state.successes.filterValues { now - it < HOUR_MS }
            )
            store.write(updated)
            history = updated
            if (event.isExhausted) wsAttempts++ else standardAttempts++

            val accepted = runCatching {
                sink(DomainCapture(event, recentEvents.toList(), suppressedCount))
            }.getOrDefault(false)
            if (accepted) {
                // Only an accepted capture records a success and resets the suppressed count.
                val acknowledged = updated.copy(successes = updated.successes + (fingerprint to now))
                store.write(acknowledged)
                history = acknowledged
                lastReportedAt[fingerprint] = monotonic
                lastReportedAt.entries.removeAll { monotonic - it.value >= HOUR_MS }
                suppressedCount = 0L
            }
        } catch (e: Exception) {
            disabled = true
        }
    }

    // Reports only specific reason, stage and outcome combinations. A user diagnostic is always
    // reported, and a null reason never is.
    private fun DomainObservation.shouldReport(): Boolean = when (reason) {
        DomainReason.CANDIDATE_EXHAUSTED,
        DomainReason.REQUEST_FAILOVER_EXHAUSTED ->
            outcome == DomainOutcome.EXHAUSTED && stage == DomainStage.REQUEST_RETRY
        DomainReason.REFRESH_FAILED_NO_ACTIVE_DOMAIN ->
            stage == DomainStage.REFRESH && outcome == DomainOutcome.FAILED && activeHost == null
        DomainReason.WS_NO_AVAILABLE_CANDIDATE ->
            type == DomainType.WS && stage == DomainStage.WS_CONNECT && isExhausted
        DomainReason.WS_CONNECTION_FAILED,
        DomainReason.WS_BUDGET_EXHAUSTED,
        DomainReason.WS_AUTH_REJECTED,
        DomainReason.WS_APPLICATION_REJECTED ->
            type == DomainType.WS && stage == DomainStage.WS_CONNECT && outcome == DomainOutcome.FAILED
        DomainReason.WS_SWITCHED,
        DomainReason.WS_RECOVERED ->
            type == DomainType.WS && stage == DomainStage.WS_CONNECT && outcome == DomainOutcome.SWITCHED
        DomainReason.WS_SESSION_LOST ->
            type == DomainType.WS && stage == DomainStage.WS_SESSION && outcome == DomainOutcome.FAILED
        DomainReason.USER_DIAGNOSTIC_REPORT -> true
        null -> false
    }

    // Produces a lowercase hex SHA-256 digest, so the same failure kind on the same host always
    // maps to the same key.
    private fun DomainObservation.digest(): String {
        val material = listOf(
            "openim_dynamic_domain_terminal_failure",
            type.value,
            stage.value,
            reason?.value,
            activeHost ?: "none"
        ).joinToString("|").toByteArray(Charsets.UTF_8)
        return MessageDigest.getInstance("SHA-256")
            .digest(material)
            .joinToString("") { String.format("%02x", it) }
    }

    companion object {
        private const val HOUR_MS = 60 * 60 * 1000L
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
