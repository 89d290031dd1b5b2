package com.meldatra.core.utils

/**
 * How a domain attempt ended. [wire] is the value written to telemetry.
 */
enum class DomainOutcome(val wire: String) {
    RETRYING("retrying"),
    SWITCHED("switched"),
    FAILED("failed"),
    EXHAUSTED("exhausted");

    val value: String get() = wire

    fun telemetryValue(): String = wire
}
