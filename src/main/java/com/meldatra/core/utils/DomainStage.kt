package com.meldatra.core.utils

/**
 * Where in the connection life a domain observation was made. [wire] is the value written to telemetry.
 */
enum class DomainStage(val wire: String) {
    REFRESH("refresh"),
    REQUEST_RETRY("request_retry"),
    WS_CONNECT("ws_connect"),
    WS_SESSION("ws_session");

    val value: String get() = wire

    fun telemetryValue(): String = wire
}
