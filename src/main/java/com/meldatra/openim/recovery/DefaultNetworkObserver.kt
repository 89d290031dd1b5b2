/*
 * Tracks the system default network and publishes it as a StateFlow of RecoveryNetwork snapshots,
 * or null when there is none. start seeds the state from the active network and then registers a
 * default-network callback; close unregisters it and clears the state. The callback and both
 * public methods lock the same instance monitor, so current and the flow change together.
 */
package com.meldatra.openim.recovery

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

internal class DefaultNetworkObserver(context: Context) {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        as ConnectivityManager
    private val mutableState = MutableStateFlow<RecoveryNetwork?>(null)
    val state: StateFlow<RecoveryNetwork?> = mutableState.asStateFlow()

    private var registered = false
    private var current: Network? = null

    private val callback = object : ConnectivityManager.NetworkCallback() {
        // A repeat call for the tracked network is ignored; a new network gets a provisional
        // entry, unvalidated with an empty transport mask, until its capabilities arrive.
        override fun onAvailable(network: Network) = synchronized(this@DefaultNetworkObserver) {
            if (network == current) return@synchronized
            current = network
            mutableState.value = RecoveryNetwork(network.networkHandle, false, 0)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities,
        ) = synchronized(this@DefaultNetworkObserver) {
            // Capability updates for any network other than the tracked one are dropped.
            if (network == current) mutableState.value = snapshot(network, capabilities)
        }

        override fun onLost(network: Network) = synchronized(this@DefaultNetworkObserver) {
            // A late loss of a network that was already replaced does not clear the newer state.
            if (network == current) {
                current = null
                mutableState.value = null
            }
        }
    }

    @Synchronized
    fun start() {
        // Calling start again is a no-op; if registration throws, registered stays false, so a
        // later start can retry.
        if (registered) return
        try {
            val activeNetwork = connectivity.activeNetwork
            current = activeNetwork
            // State stays null when there is no active network or no capabilities for it.
            mutableState.value = activeNetwork
                ?.let(connectivity::getNetworkCapabilities)
                ?.let { snapshot(activeNetwork, it) }
            connectivity.registerDefaultNetworkCallback(callback)
            registered = true
        } catch (e: Exception) {
            Timber.w(e, "IM491 default network registration failed")
        }
    }

    @Synchronized
    fun close() {
        if (!registered) return
        runCatching { connectivity.unregisterNetworkCallback(callback) }
            .onFailure { Timber.w(it, "IM491 default network cleanup failed") }
        // The fields are reset even when unregistering fails.
        registered = false
        current = null
        mutableState.value = null
    }

    private fun snapshot(
        network: Network,
        capabilities: NetworkCapabilities,
    ): RecoveryNetwork {
        // Sets bit (1 shl constant) for each transport present, e.g. Wi-Fi (1) plus VPN (4) gives
        // 2 or 16 = 18.
        val transports = intArrayOf(
            NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET,
            NetworkCapabilities.TRANSPORT_VPN,
        ).fold(0) { mask, transport ->
            if (capabilities.hasTransport(transport)) mask or (1 shl transport) else mask
        }
        return RecoveryNetwork(
            identity = network.networkHandle,
            validated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
            transports = transports,
        )
    }
}
