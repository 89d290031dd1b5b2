/*
 * Immutable data class holding a single app ID string, compared by value.
 */
package com.meldatra.core.config

data class AgoraConfig(
    val appId: String
)
