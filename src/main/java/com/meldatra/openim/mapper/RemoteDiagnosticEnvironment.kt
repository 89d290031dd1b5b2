package com.meldatra.openim.mapper

/**
 * App, SDK, device and network details for remote diagnostics.
 */
data class RemoteDiagnosticEnvironment(
    val appVersion: String,
    val sdkVersion: String,
    val deviceModel: String,
    val osVersion: String,
    val networkType: String
)
