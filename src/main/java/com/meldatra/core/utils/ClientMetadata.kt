/*
 * Groups device info, app version and OS version; each may be null.
 */
package com.meldatra.core.utils

data class ClientMetadata(
    val deviceInfo: String?,
    val appVersion: String?,
    val osVersion: String?,
)
