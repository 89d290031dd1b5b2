/*
 * Bundles client ID, app name and two nested configuration objects into one value.
 */
package com.meldatra.core.config

data class ClientConfig(
    val clientId: String,
    val appName: String,
    val agoraConfig: AgoraConfig,
    val sentryConfig: SentryConfig
)
