/*
 * Lists the reasons a domain observation is reported. Each constant carries the snake_case string
 * written to telemetry, and value and telemetryValue() both return that same wire string, so
 * renaming a constant leaves the sent data unchanged while editing its string does not.
 */
package com.meldatra.core.utils

/**
 * Why a domain observation is reported. [wire] is the value written to telemetry.
 */
enum class DomainReason(val wire: String) {
    CANDIDATE_EXHAUSTED("candidate_exhausted"),
    REQUEST_FAILOVER_EXHAUSTED("request_failover_exhausted"),
    REFRESH_FAILED_NO_ACTIVE_DOMAIN("refresh_failed_no_active_domain"),
    USER_DIAGNOSTIC_REPORT("user_diagnostic_report"),
    WS_RECOVERED("ws_recovered"),
    WS_SWITCHED("ws_switched"),
    WS_BUDGET_EXHAUSTED("ws_budget_exhausted"),
    WS_APPLICATION_REJECTED("ws_application_rejected"),
    WS_AUTH_REJECTED("ws_auth_rejected"),
    WS_SESSION_LOST("ws_session_lost"),
    WS_CONNECTION_FAILED("ws_connection_failed"),
    WS_NO_AVAILABLE_CANDIDATE("ws_no_available_candidate");

    val value: String get() = wire

    fun telemetryValue(): String = wire
}
