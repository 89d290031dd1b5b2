package com.meldatra.core.utils

import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message

/**
 * Reports conversation-list diagnostics to Sentry.
 */
object SentryErrorReporter : AnalyticsTracker {

    /**
     * Reports a noteworthy event as a manual Sentry message with warning level. No-op when
     * Sentry is not enabled.
     */
    override fun trackEvent(
        message: String,
        fingerprint: String,
        tags: Map<String, String>,
        extras: Map<String, String>,
    ) {
        if (!Sentry.isEnabled()) return
        val event = SentryEvent()
        val sentryMessage = Message()
        sentryMessage.formatted = message
        event.message = sentryMessage
        event.level = SentryLevel.WARNING
        // A single fixed fingerprint groups every event that shares it into one Sentry issue,
        // whatever the message text.
        event.fingerprints = listOf(fingerprint)
        // Tags are indexed and searchable in Sentry. Extras appear only as event detail.
        tags.forEach { (key, value) -> event.setTag(key, value) }
        extras.forEach { (key, value) -> event.setExtra(key, value) }
        Sentry.captureEvent(event)
    }

    /**
     * Records an info-level breadcrumb in the `conversation.list` category so a later event has
     * the lead-up context. No-op when Sentry is not enabled.
     */
    override fun trackScreen(message: String, data: Map<String, String>) {
        if (!Sentry.isEnabled()) return
        val crumb = Breadcrumb()
        crumb.category = "conversation.list"
        crumb.message = message
        crumb.level = SentryLevel.INFO
        data.forEach { (key, value) -> crumb.setData(key, value) }
        Sentry.addBreadcrumb(crumb)
    }
}
