package com.meldatra.core.core

import com.meldatra.core.repository.NetworkState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapts a [Boolean] collector to receive [NetworkState.isConnected] from an upstream [NetworkState] flow.
 */
internal class NetworkConnectedCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<NetworkState> {
    /**
     * Only the connected flag goes downstream; any other change in NetworkState reaches the
     * collector as a repeat of the same Boolean.
     */
    override suspend fun emit(value: NetworkState) {
        collector.emit(value.isConnected)
    }
}
