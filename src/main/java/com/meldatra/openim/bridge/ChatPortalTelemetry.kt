package com.meldatra.openim.bridge

import com.meldatra.core.utils.ApiRouteClassifier
import com.meldatra.core.utils.HostSanitizer
import java.util.concurrent.CancellationException

// Wraps a portal request in an API trace: the trace is started before
// block() runs and receives one result when it completes. Failures of the
// telemetry callbacks never affect the wrapped request. An SDK_THROWN
// failure with code 10010 is additionally handed to [terminal].
class ChatPortalTelemetry(
    private val activeDomain: () -> String,
    private val enabled: () -> Boolean,
    private val beginTrace: (ApiTraceLabels) -> ((ApiTraceResult) -> Unit),
    private val terminal: (ApiTraceResult) -> Unit,
    private val nanoTime: () -> Long = System::nanoTime,
) {
    internal fun <T> observe(
        method: String,
        path: String,
        isPublic: Boolean,
        block: (ChatPortalRequestObservation) -> T,
    ): T {
        val observation = ChatPortalRequestObservation()
        // When disabled, or when enabled() throws, block runs with a fresh observation and there
        // is no trace, no timing and no terminal handoff.
        if (runCatching { enabled() }.getOrDefault(false).not()) return block(observation)
        // Domain at request start; a throwing provider is sanitized as null.
        val originDomain = HostSanitizer.sanitizeHost(runCatching { activeDomain() }.getOrNull())
        val labels = ApiTraceLabels(
            scope = if (isPublic) "public" else "authenticated",
            method = method.takeIf { it == "GET" || it == "POST" },
            pathGroup = ApiRouteClassifier.categorize(path),
            domainGroup = ApiRouteClassifier.fallbackCategory(originDomain.orEmpty()),
        )
        // Timing starts before block() runs. If timing itself is
        // unavailable, fall back to 0 rather than break the wrapped operation.
        val started = runCatching { nanoTime() }.getOrDefault(0L)
        // A failing observer setup skips that record only; the caller's
        // block runs without the observer, never without block() itself.
        val observe = runCatching { beginTrace(labels) }.getOrNull()
        // Reports the completed request. Any failure in here is swallowed
        // so that the outcome of block() reaches the caller unchanged.
        fun report(success: Boolean, cancelled: Boolean) {
            runCatching {
                // Example: started 1_000_000_000 and now 1_250_000_000 give 250 ms. A clock
                // reading below started gives 0. If started fell back to 0, the raw nanoTime
                // reading is used.
                val latencyMillis = (nanoTime() - started).coerceAtLeast(0L) / 1_000_000
                val endDomain = HostSanitizer.sanitizeHost(runCatching { activeDomain() }.getOrNull())
                val result = ApiTraceResult(
                    labels, originDomain, endDomain,
                    latencyMillis, success, cancelled,
                    observation.failureKind, observation.errorCode,
                )
                // A throwing trace observer must not prevent the terminal
                // handoff below.
                runCatching { observe?.invoke(result) }
                val reason = observation.failureKind
                val code = observation.errorCode
                // Only a request that failed without cancellation, whose SDK exception carried
                // code 10010, reaches terminal. Every other result stops after the trace observer.
                if (
                    success || cancelled ||
                    reason != ApiFailureKind.SDK_THROWN || code != 10010
                ) {
                    return@runCatching
                }
                runCatching { terminal(result) }
            }
        }
        val value = try {
            block(observation)
        } catch (t: Throwable) {
            // Cancellation is recognised by the thrown type only. The original throwable is
            // rethrown unchanged after reporting.
            report(success = false, cancelled = t is CancellationException)
            throw t
        }
        // This call sits after the try, so each request reports exactly once, either here or in
        // the catch.
        report(success = true, cancelled = false)
        return value
    }

    companion object {
        /**
         * enabled is always false, so observe only ever runs block.
         */
        internal fun disabled(): ChatPortalTelemetry = ChatPortalTelemetry(
            activeDomain = { "" },
            enabled = { false },
            beginTrace = { _ -> { _ -> } },
            terminal = { _ -> },
        )
    }
}
