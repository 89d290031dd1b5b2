package com.meldatra.core.utils

/**
 * Whether the app was in front when a domain observation was made. [wire] is the value written to telemetry.
 */
enum class DomainAppState(val wire: String) {
    FOREGROUND("foreground"),
    BACKGROUND("background");

    val value: String get() = wire

    fun telemetryValue(): String = wire
}
