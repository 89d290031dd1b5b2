/*
 * Answers whether the device can reach the internet right now by asking the system's connectivity
 * service about its default network.
 */
package com.meldatra.openim.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.meldatra.core.connectivity.IConnectivityChecker

/** [IConnectivityChecker] over the system's default network: connected when it offers validated internet. */
class AndroidConnectivityChecker(context: Context) : IConnectivityChecker {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun isConnected(): Boolean {
        // A thrown lookup or no capabilities reads as not connected.
        val capabilities = runCatching {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        }.getOrNull() ?: return false
        // INTERNET alone is also set on networks the system has not yet verified, such as behind a
        // captive portal, so VALIDATED is required too.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
}
