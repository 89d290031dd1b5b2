/*
 * Collects Boolean network-availability values and, for every emitted value, asks the call
 * repository to resend pending terminations. Any failure is logged with Timber and not rethrown,
 * so the upstream collection keeps running.
 */
package com.meldatra.core.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class NetworkResendCollector(
    private val scope: CoroutineScope
) : FlowCollector<Boolean> {
    private suspend fun resendOnNetworkChange(isAvailable: Boolean) {
        runCatching {
            VChatCore.callRepository.resendPendingTerminations()
        }.onFailure {
            Timber.w(it, "observeNetworkForResend: resend failed")
        }
    }

    override suspend fun emit(value: Boolean) = resendOnNetworkChange(value)
}
