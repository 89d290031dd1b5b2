/*
 * Keeps the default network's connection and transport as a StateFlow. The value is read once when
 * the object is built; after that, a default-network callback recomputes the whole state whenever
 * a network becomes available, is lost or changes capabilities. If the callback cannot be
 * registered, the failure is logged and the flow keeps its first value.
 */
package com.meldatra.core.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Watches the device's default network and keeps the current [NetworkState]; [NetworkState.type]
 * is the network's transport (NetworkCapabilities.TRANSPORT_*), -1 without a network.
 */
class NetworkStateRepository(context: Context) {

    /**
     * A missing service leaves this null, and then every state read reports disconnected with type
     * -1.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * This must stay below connectivityManager, because currentState() reads that field during
     * construction.
     */
    private val _networkState = MutableStateFlow(currentState())
    val networkState: StateFlow<NetworkState> = _networkState.asStateFlow()

    init {
        runCatching {
            connectivityManager?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = update()
                override fun onLost(network: Network) = update()
                override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = update()
            })
        }.onFailure { Timber.w(it, "NetworkStateRepository: network callback not registered") }
    }

    private fun update() {
        _networkState.value = currentState()
    }

    private fun currentState(): NetworkState {
        val capabilities = connectivityManager?.let { cm ->
            cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        } ?: return NetworkState(isConnected = false, type = -1)
        // The list order decides ties: Wi-Fi with a VPN on top has both transports and reports
        // TRANSPORT_WIFI.
        val type = listOf(
            NetworkCapabilities.TRANSPORT_WIFI,
            NetworkCapabilities.TRANSPORT_CELLULAR,
            NetworkCapabilities.TRANSPORT_ETHERNET,
            NetworkCapabilities.TRANSPORT_VPN,
        ).firstOrNull { capabilities.hasTransport(it) } ?: -1
        // isConnected follows the INTERNET capability alone, so a network without it still reports
        // its transport type.
        return NetworkState(
            isConnected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
            type = type,
        )
    }
}
