package com.meldatra.core.utils

/**
 * Sink for diagnostics: [trackEvent] reports an event grouped by [fingerprint], [trackScreen]
 * leaves a trail entry that rides along with the next event.
 */
interface AnalyticsTracker {
    fun trackEvent(
        message: String,
        fingerprint: String,
        tags: Map<String, String>,
        extras: Map<String, String>,
    )

    fun trackScreen(message: String, data: Map<String, String>)
}
