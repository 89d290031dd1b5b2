/*
 * Holds a domain, a health flag, a latency in milliseconds and a reason code; equality compares
 * all four fields.
 */
package com.meldatra.core.repository.contract

data class DomainProbeResult(
    val domain: String,
    val healthy: Boolean,
    val latencyMs: Long,
    val failureReasonCode: String
)
