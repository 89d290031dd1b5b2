/*
 * Holds a connection flag together with a numeric network type.
 */
package com.meldatra.core.repository

data class NetworkState(
    val isConnected: Boolean,
    val type: Int
)
