/*
 * Runs reconnection for the client's session while the app is in the foreground. A collector on
 * the client's session and the debounced network flow, plus foreground changes, manual requests
 * and socket checks, all change shared state inside scope and then call startIfNeeded.
 * startIfNeeded launches one worker at a time, and at most one per revision; the worker probes and
 * recovers in up to three attempts within 45 seconds. A running background report blocks the
 * worker unless a socket check has found the socket unhealthy for the current revision. Manual
 * callers wait on deferreds that the worker's end, or any cancelling transition, completes.
 */
package com.meldatra.openim.recovery

import android.os.SystemClock
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The default scope uses Main.immediate, so state changes run in coroutines on the main thread.
 */
internal class ForegroundRecoveryCoordinator(
    private val client: ForegroundRecoveryClient,
    networkStateFlow: StateFlow<RecoveryNetwork?>,
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
    private val now: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private var session: RecoverySession? = null
    private var network: RecoveryNetwork? = null
    private var foreground = false
    // Bumped on each change that should trigger a fresh recovery run. If completedRevision equals
    // it, startIfNeeded does nothing.
    private var revision = 0L
    private var completedRevision = -1L
    // Set to the current revision when a socket check finds the socket unhealthy. startIfNeeded
    // then ignores a running background report for that revision only.
    private var backgroundBypassRevision = -1L
    private var worker: Job? = null
    private var backgroundWorker: Job? = null
    private var socketCheck: Deferred<SocketHealth>? = null
    // Session and network identity of the last reconnect, used by reconnectWithinBudget to
    // throttle repeats.
    private var closeKey: Pair<RecoverySession, Long>? = null
    private var lastCloseAt = Long.MIN_VALUE
    private val manualWaiters = mutableListOf<CompletableDeferred<Boolean>>()

    init {
        scope.launch {
            // combine waits until both flows have emitted. Network changes must hold for 500 ms
            // before they count.
            combine(client.session, networkStateFlow.debounce(500)) { session, network ->
                session to network
            }.collect { (nextSession, nextNetwork) ->
                val sessionChanged = nextSession != session
                val networkChanged = nextNetwork != this@ForegroundRecoveryCoordinator.network
                session = nextSession
                this@ForegroundRecoveryCoordinator.network = nextNetwork
                if (sessionChanged) {
                    worker?.cancel()
                    backgroundWorker?.cancel()
                    closeKey = null
                    finishManualWaiters(success = false)
                    if (nextSession != null) {
                        // A new session always gets a new revision, so any earlier
                        // completedRevision no longer blocks recovery.
                        revision++
                        if (!foreground) reportBackground(nextSession)
                    }
                }
                if (networkChanged && nextNetwork?.validated == true) revision++
                if (nextNetwork?.validated != true) {
                    worker?.cancel()
                    finishManualWaiters(success = false)
                }
                startIfNeeded()
            }
        }
    }

    fun onForegroundChanged(value: Boolean) {
        scope.launch {
            if (value == foreground) return@launch
            foreground = value
            // Every transition bumps revision, so returning to the foreground reruns recovery even
            // if the state looks unchanged.
            revision++
            if (!value) {
                worker?.cancel()
                finishManualWaiters(success = false)
                session?.let(::reportBackground)
            } else {
                startIfNeeded()
                if (backgroundWorker != null) bypassDeadBackgroundReport(revision)
            }
        }
    }

    suspend fun requestManualRecovery(): Boolean {
        val waiter = CompletableDeferred<Boolean>()
        // If the launched coroutine fails or is cancelled, for example after close, the waiter
        // still completes with false instead of hanging.
        scope.launch { registerManualRecovery(waiter) }.invokeOnCompletion { error ->
            if (error != null) waiter.complete(false)
        }
        return waiter.await()
    }

    suspend fun requestSocketCheck(): SocketHealth = scope.async {
        val active = socketCheck?.takeIf(Deferred<SocketHealth>::isActive)
        if (active != null) return@async active.await()
        val requestedSession = session ?: return@async SocketHealth.UNKNOWN
        val requestedNetwork = network.takeIf { it?.validated == true } ?: return@async SocketHealth.UNKNOWN
        // Returns UNKNOWN while a worker runs, because the worker does its own probing.
        if (worker != null) return@async SocketHealth.UNKNOWN
        val check = async {
            client.probe(requestedSession).also { health ->
                if (
                    health == SocketHealth.UNHEALTHY &&
                    session == requestedSession &&
                    network == requestedNetwork
                ) reconnectWithinBudget(
                    requestedSession,
                    requestedNetwork,
                    "socket-check",
                )
            }
        }
        socketCheck = check
        try {
            check.await()
        } finally {
            // Clears the field only if no newer check has replaced it.
            if (socketCheck === check) socketCheck = null
        }
    }.await()

    private fun registerManualRecovery(waiter: CompletableDeferred<Boolean>) {
        val currentSession = session
        val currentNetwork = network
        if (currentSession == null || currentNetwork?.validated != true || !foreground) {
            waiter.complete(false)
            return
        }
        // The first waiter with no worker running bumps revision, which forces a new run even if
        // this state already completed.
        val needsKick = worker == null && manualWaiters.isEmpty()
        manualWaiters += waiter
        if (needsKick) {
            revision++
            startIfNeeded()
        }
        if (worker == null && backgroundWorker != null) bypassDeadBackgroundReport(revision)
        // No run could start and no background report is pending, so no worker will ever complete
        // these waiters.
        if (worker == null && backgroundWorker == null) finishManualWaiters(success = false)
    }

    private fun bypassDeadBackgroundReport(requested: Long) {
        scope.launch {
            if (requestSocketCheck() != SocketHealth.UNHEALTHY) return@launch
            // The bypass is dropped if the app left the foreground, the revision moved on, or the
            // report already finished.
            if (foreground && revision == requested && backgroundWorker != null) {
                backgroundBypassRevision = requested
                startIfNeeded()
            }
        }
    }

    private fun finishManualWaiters(success: Boolean) {
        if (manualWaiters.isEmpty()) return
        // The list is cleared before completing, so any re-registration starts a fresh list.
        val waiters = manualWaiters.toList()
        manualWaiters.clear()
        waiters.forEach { it.complete(success) }
    }

    private fun reconnectWithinBudget(
        targetSession: RecoverySession,
        targetNetwork: RecoveryNetwork,
        phase: String,
    ) {
        val key = targetSession to targetNetwork.identity
        // Example: if a reconnect for the same key happened at 10 000 ms, a call at 25 000 ms is
        // skipped, but one at 40 000 ms goes through.
        if (closeKey == key && now() - lastCloseAt < 30_000L) return
        closeKey = key; lastCloseAt = now()
        Timber.d("IM491 recovery reconnect %s epoch=%d", phase, targetSession.epoch)
        client.reconnect(targetSession)
    }

    private fun reportBackground(targetSession: RecoverySession) {
        if (backgroundWorker != null) return
        // Starting lazily sets backgroundWorker before the body can run. With an immediate
        // dispatcher, the finally block could otherwise clear the field before it is assigned.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try { client.background(targetSession) }
            finally {
                backgroundWorker = null
                // If the session changed while the app stayed in the background, the new session
                // is reported too.
                if (!foreground && session.let { it != null && it != targetSession }) {
                    session?.let(::reportBackground)
                }
                // Once the report ends it no longer blocks recovery, so a pending foreground run
                // can start.
                startIfNeeded()
            }
        }
        backgroundWorker = job
        job.start()
    }

    private fun startIfNeeded() {
        val targetSession = session ?: return
        val targetNetwork = network ?: return
        if (!targetNetwork.validated) return
        if (!foreground || worker != null || (backgroundWorker != null && backgroundBypassRevision != revision) || completedRevision == revision) return
        val targetRevision = revision
        val job = scope.launch(start = CoroutineStart.LAZY) {
            val started = now()
            val deadline = started + 45_000L
            var success = false
            try {
            Timber.d("IM491 recovery begin epoch=%d", targetSession.epoch)
            for (attempt in 0..2) {
                // The first attempt runs at once, and later ones wait 2 s and then 4 s.
                if (!valid(targetSession, targetNetwork) || now() >= deadline) break
                if (attempt > 0) {
                    delay(if (attempt == 1) 2_000L else 4_000L)
                }
                if (!valid(targetSession, targetNetwork) || now() >= deadline) break
                val health = client.probe(targetSession)
                // A state change mid-probe abandons the run. The finally block still records the
                // revision and fails the waiters.
                if (!valid(targetSession, targetNetwork)) return@launch
                Timber.d("IM491 recovery probe health=%s attempt=%d epoch=%d", health, attempt, targetSession.epoch)
                if (health == SocketHealth.UNHEALTHY) {
                    reconnectWithinBudget(targetSession, targetNetwork, "attempt=$attempt")
                }
                // An unknown probe result skips recovery and moves on to the next attempt.
                if (health == SocketHealth.UNKNOWN) continue
                val remaining = deadline - now()
                if (remaining <= 0L) break
                // Example: at 30 000 ms elapsed, 15 000 ms remain, so recover gets 15 000. Early
                // on, it gets the 20 000 cap.
                val recovered = client.recover(targetSession, minOf(remaining, 20_000L))
                if (!valid(targetSession, targetNetwork)) return@launch
                Timber.d("IM491 recovery result success=%s attempt=%d epoch=%d", recovered, attempt, targetSession.epoch)
                if (recovered) {
                    success = true
                    break
                }
            }
            } finally {
                Timber.d("IM491 recovery end epoch=%d elapsedMs=%d", targetSession.epoch, now() - started)
                // This runs on success, failure and cancellation alike, so this revision is not
                // retried until something bumps revision.
                completedRevision = targetRevision
                worker = null
                finishManualWaiters(success)
                // If revision moved on while this run was going, the next run starts right away.
                startIfNeeded()
            }
        }
        worker = job
        job.start()
    }

    private fun valid(targetSession: RecoverySession, targetNetwork: RecoveryNetwork): Boolean =
        foreground && session == targetSession && client.session.value == targetSession && network == targetNetwork

    // Cancels every coroutine in scope. Running workers still run their finally blocks.
    fun close() { scope.cancel() }
}
