/*
 * Serializes WebSocket attempt metrics, keeping the first 16 and flagging truncated when more
 * exist.
 */
package com.meldatra.core.utils

data class WSDomainDetails(
    val attempts: List<DomainAttemptMetrics>,
    val truncated: Boolean,
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "schema_version" to 1,
        "attempts" to attempts.take(16).map { it.toAttributes() },
        "truncated" to (truncated || attempts.size > 16),
    )
}
