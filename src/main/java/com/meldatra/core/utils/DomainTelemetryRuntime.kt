/*
 * Gates domain observations behind a requested, non-release install and an active Sentry boundary.
 * Each passing observation is stamped with the current app state and handed to a single background
 * worker, which records it in ledger-backed telemetry. Each enabled install swaps in a new
 * boundary, and the sink and trace lambdas read sentryBoundary at call time, so the one telemetry
 * instance uses the latest boundary. Media retries, connection diagnostics and the chat portal's
 * terminal callback all funnel into report.
 */
package com.meldatra.core.utils

import android.content.Context
import com.meldatra.openim.bridge.ApiTraceResult
import com.meldatra.openim.bridge.ChatPortalTelemetry
import io.openim.android.sdk.models.WSConnectionDiagnostic
import io.sentry.SentryOptions
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Process-scoped owner for Domain telemetry boundary, sink, queue, and file
 * store. Each enabled install replaces the Sentry boundary; the ledger-backed
 * telemetry is created only once.
 */
internal object DomainTelemetryRuntime {
    /**
     * One daemon worker so collection/capture never lengthen response paths, and
     * the bounded queue drops newest events when saturated.
     */
    private val worker: ThreadPoolExecutor by lazy {
        // Core and maximum pool size are both 1, with a 64-slot queue. Once 64 tasks are waiting,
        // DiscardPolicy drops the new task without throwing, so callers never block.
        ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            ArrayBlockingQueue(64),
            { runnable -> Thread(runnable, "domain-telemetry").apply { isDaemon = true } },
            ThreadPoolExecutor.DiscardPolicy()
        )
    }
    val samplingGate = LineReportSamplingGate()

    @Volatile
    private var enabled = false

    @Volatile
    private var sentryBoundary: DomainSentryBoundary? = null

    @Volatile
    private var telemetry: DynamicDomainTelemetry? = null

    @Volatile
    private var appState = DomainAppState.BACKGROUND

    fun install(context: Context, options: SentryOptions, requested: Boolean, release: Boolean) {
        // With requested true but release true, enabled becomes false and nothing is installed; an
        // earlier boundary stays stored, but isEnabled already fails on the flag.
        enabled = requested && !release
        if (!enabled) {
            return
        }

        DomainSentryBoundary(options).also {
            it.install()
            sentryBoundary = it
        }
        if (telemetry == null) {
            telemetry = DynamicDomainTelemetry(
                store = FileLedgerStore(File(context.noBackupFilesDir, "domain-telemetry/ledger.bin")),
                sink = { sentryBoundary?.captureDomainEvent(it) == true },
                enabled = ::isEnabled,
                shouldCaptureLineReport = samplingGate::isAllowed
            )
        }
    }

    /**
     * A throwing isActive counts as inactive instead of propagating.
     */
    fun isEnabled(): Boolean =
        enabled && runCatching { sentryBoundary?.isActive() == true }.getOrDefault(false)

    fun report(observation: DomainObservation) {
        if (!isEnabled()) return
        val safe = observation.copy(appState = appState).sanitize()
        // The copy and sanitize run on the caller's thread, so the queued task holds a finished
        // value; any exception from execute is discarded.
        runCatching {
            executor.execute {
                telemetry?.record(safe)
            }
        }
    }

    val executor: ThreadPoolExecutor
        get() = worker

    fun setAppState(background: Boolean) {
        appState = if (background) DomainAppState.BACKGROUND else DomainAppState.FOREGROUND
    }

    fun reportConnectionDiagnostic(diagnostic: WSConnectionDiagnostic) {
        diagnostic.toObservation()?.let(::report)
    }

    fun createChatPortalTelemetry(activeDomain: () -> String): ChatPortalTelemetry = ChatPortalTelemetry(
        activeDomain = activeDomain,
        enabled = ::isEnabled,
        beginTrace = { labels -> sentryBoundary?.beginTransaction(labels) ?: { _: ApiTraceResult -> } },
        terminal = { result ->
            report(
                DomainObservation(
                    type = DomainType.BUSINESS,
                    stage = DomainStage.REQUEST_RETRY,
                    outcome = DomainOutcome.EXHAUSTED,
                    previousHost = result.initialHost,
                    activeHost = result.finalHost,
                    elapsedMs = result.durationMs,
                    reason = DomainReason.CANDIDATE_EXHAUSTED,
                    sdkErrorCode = 10010
                )
            )
        }
    )

    /**
     * Only "api" and "fileDownload" map to a type; any other string returns without reporting.
     * When exhausted is true, the outcome is EXHAUSTED with REQUEST_FAILOVER_EXHAUSTED; when
     * false, it is RETRYING with no reason.
     */
    fun media(type: String, previousHost: String?, activeHost: String?, attempts: Int, elapsed: Long, exhausted: Boolean) {
        val domainType = when (type) {
            "api" -> DomainType.API
            "fileDownload" -> DomainType.FILE_DOWNLOAD
            else -> return
        }
        report(
            DomainObservation(
                type = domainType,
                stage = DomainStage.REQUEST_RETRY,
                outcome = if (exhausted) DomainOutcome.EXHAUSTED else DomainOutcome.RETRYING,
                previousHost = previousHost,
                activeHost = activeHost,
                attemptCount = attempts,
                elapsedMs = elapsed,
                reason = if (exhausted) DomainReason.REQUEST_FAILOVER_EXHAUSTED else null
            )
        )
    }
}
