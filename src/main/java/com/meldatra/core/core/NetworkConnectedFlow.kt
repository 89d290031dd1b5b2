/*
 * Maps a network state flow to its isConnected values; each collect re-collects the source through
 * a wrapping collector, so no state is shared between collectors.
 */
package com.meldatra.core.core

import com.meldatra.core.repository.NetworkState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold [Flow] of [Boolean] network-connected mapped from [source].
 */
internal class NetworkConnectedFlow(
    private val source: Flow<NetworkState>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NetworkConnectedCollector(collector))
    }
}
