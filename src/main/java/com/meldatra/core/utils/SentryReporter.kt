/*
 * Forwards analytics calls to Sentry: trackEvent captures a WARNING-level event with the given
 * tags and extras, and trackScreen records an INFO breadcrumb under "chat.history" that rides
 * along with later events.
 */
package com.meldatra.core.utils

import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message

object SentryReporter : AnalyticsTracker {
    override fun trackEvent(
        message: String,
        fingerprint: String,
        tags: Map<String, String>,
        extras: Map<String, String>,
    ) {
        // Skips all work when Sentry is not enabled.
        if (!Sentry.isEnabled()) return

        val event = SentryEvent().apply {
            this.message = Message().apply { this.formatted = message }
            level = SentryLevel.WARNING
            // One caller-chosen fingerprint replaces Sentry's default grouping, so events sharing
            // it merge into one issue.
            this.fingerprints = listOf(fingerprint)
            tags.forEach { (key, value) -> setTag(key, value) }
            extras.forEach { (key, value) -> setExtra(key, value) }
        }
        Sentry.captureEvent(event)
    }

    override fun trackScreen(message: String, data: Map<String, String>) {
        if (!Sentry.isEnabled()) return

        val breadcrumb = Breadcrumb().apply {
            category = "chat.history"
            this.message = message
            level = SentryLevel.INFO
            data.forEach { (key, value) -> setData(key, value) }
        }
        Sentry.addBreadcrumb(breadcrumb)
    }
}
