/*
 * Holds the outcome of one connection attempt and turns it into an attribute map: kinds outside
 * knownFailureKinds become "unknown", the host is kept only when HostSanitizer returns non-null,
 * and statuses outside 100..599 are left out.
 */
package com.meldatra.core.utils

data class WSDomainAttempt(
    val host: String?,
    val failureKind: String,
    val httpStatus: Int?,
) {
    fun toAttributes(): Map<String, Any> = buildMap {
        val normalizedFailureKind = failureKind.takeIf { it in knownFailureKinds }
        put("failure_kind", normalizedFailureKind ?: "unknown")
        HostSanitizer.sanitizeHost(host)?.let { put("host", it) }
        httpStatus?.takeIf { it in 100..599 }?.let { put("http_status", it) }
    }

    private companion object {
        val knownFailureKinds = setOf(
            "none",
            "dns",
            "tls",
            "timeout",
            "dial",
            "handshake",
            "transport_other",
            "auth_rejected",
            "application_rejected",
            "unknown",
        )
    }
}
