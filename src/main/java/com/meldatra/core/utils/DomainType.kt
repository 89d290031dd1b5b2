package com.meldatra.core.utils

/**
 * Which connection a domain observation is about. [wire] is the value written to telemetry.
 */
enum class DomainType(val wire: String) {
    API("api"),
    BUSINESS("business"),
    FILE_DOWNLOAD("file_download"),
    WS("ws");

    val value: String get() = wire

    fun telemetryValue(): String = wire
}
