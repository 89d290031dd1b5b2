package com.meldatra.core.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Observe network state for resending pending messages.
 * Only distinct connectivity changes are passed through the filter to the resend collector.
 */
internal suspend fun observeNetworkForResend(scope: CoroutineScope) {
    val networkRepo = VChatCore.instance.getNetworkRepository()
    // Distinct is applied after mapping to Boolean, so NetworkState changes that leave isConnected
    // unchanged never reach the resend collector twice.
    val connectedFlow =
        NetworkConnectedFlow(networkRepo.networkState)
            .distinctUntilChanged()
    val filteredFlow = NetworkChangeFilterFlow(connectedFlow)
    filteredFlow.collect(NetworkResendCollector(scope))
}
