/*
 * Describes one domain observation and turns it into telemetry. sanitize() cleans hosts and drops
 * negative numbers, and toAttributes() then flattens the result into a map that omits null fields.
 * eventName picks which event the attributes belong to, and isSameFailureAs() compares
 * observations on their identifying fields only.
 */
package com.meldatra.core.utils

data class DomainObservation(
    val type: DomainType,
    val stage: DomainStage,
    val outcome: DomainOutcome,
    val previousHost: String? = null,
    val activeHost: String? = null,
    val reason: DomainReason? = null,
    val appState: DomainAppState = DomainAppState.BACKGROUND,
    val attemptCount: Int? = null,
    val elapsedMs: Long? = null,
    val sdkErrorCode: Int? = null,
    val wsDetails: WSDomainDetails? = null,
) {
    /**
     * False when either host is null, so an observation with no previous host never counts as a
     * change.
     */
    val isActiveDomainChanged: Boolean get() = previousHost != null && activeHost != null && previousHost != activeHost
    val isExhausted: Boolean get() = outcome == DomainOutcome.EXHAUSTED
    /**
     * Only non-exhausted WS observations become connection diagnostics; exhausted WS and every
     * other type use the terminal-failure event.
     */
    val eventName: String get() = if (type == DomainType.WS && !isExhausted) {
        "openim_ws_connection_diagnostic"
    } else {
        "openim_dynamic_domain_terminal_failure"
    }

    /**
     * wsDetails is never written; optional fields appear only when non-null.
     */
    fun toAttributes(): Map<String, Any> = buildMap {
        put("category", "openim.dynamic_domain")
        put("domain_type", type.telemetryValue())
        put("stage", stage.telemetryValue())
        put("outcome", outcome.telemetryValue())
        put("active_domain_changed", isActiveDomainChanged)
        put("app_state", appState.telemetryValue())
        reason?.let { put("reason_kind", it.telemetryValue()) }
        previousHost?.let { put("previous_host", it) }
        activeHost?.let { put("active_host", it) }
        attemptCount?.let { put("attempt_count", it) }
        elapsedMs?.let { put("elapsed_ms", it) }
        sdkErrorCode?.let { put("sdk_error_code", it) }
    }

    // Compares two observations while ignoring attempt count, elapsed time and WS details.
    fun isSameFailureAs(other: DomainObservation): Boolean {
        // Nulling the same fields on both copies lets the data-class equals compare just type,
        // stage, outcome, hosts, reason and appState.
        val lhs = copy(attemptCount = null, elapsedMs = null, wsDetails = null)
        val rhs = other.copy(attemptCount = null, elapsedMs = null, wsDetails = null)
        return lhs == rhs
    }

    /**
     * Negative numbers become null rather than being clamped, so toAttributes later omits them;
     * e.g. elapsedMs = -5 yields no elapsed_ms.
     */
    fun sanitize(): DomainObservation {
        return copy(
            previousHost = HostSanitizer.sanitizeHost(previousHost),
            activeHost = HostSanitizer.sanitizeHost(activeHost),
            attemptCount = attemptCount?.takeIf { it >= 0 },
            elapsedMs = elapsedMs?.takeIf { it >= 0 },
            sdkErrorCode = sdkErrorCode?.takeIf { it >= 0 },
        )
    }

    companion object
}
