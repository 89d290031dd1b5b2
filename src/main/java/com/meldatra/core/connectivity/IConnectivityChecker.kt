package com.meldatra.core.connectivity

/** Tells whether the device currently has a usable network connection. */
interface IConnectivityChecker {
    fun isConnected(): Boolean
}
