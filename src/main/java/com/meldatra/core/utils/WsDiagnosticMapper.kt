/*
 * Translates a WebSocket connection diagnostic into a DomainObservation. It maps the reason and
 * outcome strings onto enums and copies the host, attempt and timing data.
 */
package com.meldatra.core.utils

import io.openim.android.sdk.models.WSConnectionDiagnostic

/** Maps a WebSocket connection diagnostic to a domain observation; unknown reasons or outcomes yield null. */
internal fun WSConnectionDiagnostic.toObservation(): DomainObservation? {
    // A missing reason, or any string not listed, drops the whole diagnostic by returning null.
    val rawReason = this.reason ?: return null
    val reason = when (rawReason) {
        "recovered" -> DomainReason.WS_RECOVERED
        "switched" -> DomainReason.WS_SWITCHED
        "budget_exhausted" -> DomainReason.WS_BUDGET_EXHAUSTED
        "application_rejected" -> DomainReason.WS_APPLICATION_REJECTED
        "auth_rejected" -> DomainReason.WS_AUTH_REJECTED
        "session_lost" -> DomainReason.WS_SESSION_LOST
        "connection_failed" -> DomainReason.WS_CONNECTION_FAILED
        "no_available_candidate" -> DomainReason.WS_NO_AVAILABLE_CANDIDATE
        else -> return null
    }
    // A connected outcome is recorded as SWITCHED, and any unlisted outcome also returns null.
    val outcome = when (this.outcome) {
        "connected" -> DomainOutcome.SWITCHED
        "exhausted" -> DomainOutcome.EXHAUSTED
        "failed" -> DomainOutcome.FAILED
        else -> return null
    }
    // Only session_lost is a session-stage event. previousHost falls back to the first attempt's
    // host, and activeHost is the last attempt's host only when the connection switched.
    return DomainObservation(
        type = DomainType.WS,
        stage = if (reason == DomainReason.WS_SESSION_LOST) DomainStage.WS_SESSION else DomainStage.WS_CONNECT,
        outcome = outcome,
        previousHost = this.previousHost ?: this.attempts.firstOrNull()?.host,
        activeHost = if (outcome == DomainOutcome.SWITCHED) this.attempts.lastOrNull()?.host else null,
        reason = reason,
        attemptCount = this.attemptCount,
        elapsedMs = this.elapsedMs,
        wsDetails = WSDomainDetails(
            attempts = this.attempts.map { DomainAttemptMetrics(it.host, it.failureKind, it.httpStatus) },
            truncated = this.truncated,
        ),
    )
}
