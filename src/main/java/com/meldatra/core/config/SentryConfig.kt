package com.meldatra.core.config

/**
 * Sentry settings of a client; an empty DSN leaves Sentry off.
 */
data class SentryConfig(
    val dsn: String
)
