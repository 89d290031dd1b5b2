/*
 * Turns foreground visibility and debounced network state into background and network-change calls
 * on the client. One coroutine combines the client's configured flag, the foreground flag and
 * revisioned network updates, and remembers what it last applied so each change is sent once.
 * close cancels that scope.
 */
package com.meldatra.openim.recovery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

// Observes app foreground state and network changes and forwards debounced
// background/network hints to the client while it is configured.
class DomainLifecycleCoordinator(
    private val client: DomainLifecycleClient,
    networkStateFlow: StateFlow<RecoveryNetwork?>,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
) {
    data class NetworkUpdate(val revision: Long, val network: RecoveryNetwork?)

    private val foreground = MutableStateFlow(false)

    init {
        scope.launch {
            var networkRevision = 0L
            var appliedBackground: Boolean? = null
            var notifiedNetworkRevision: Long? = null
            // Each settled network value gets a new revision, so repeated identical data still
            // counts as a fresh event. The revision-0 seed with a null network lets combine emit
            // before any network arrives.
            val settledNetwork = networkStateFlow.debounce(500).map { NetworkUpdate(++networkRevision, it) }.onStart {
                emit(NetworkUpdate(revision = 0, network = null))
            }
            combine(client.configured, foreground, settledNetwork) { configured, fg, net ->
                Triple(configured, fg, net)
            }.collect { (configured, fg, net) ->
                if (!configured) {
                    // Clearing both markers while unconfigured makes the next configured emission
                    // resend the background state and any validated network.
                    appliedBackground = null
                    notifiedNetworkRevision = null
                    return@collect
                }
                val background = !fg
                if (appliedBackground != background) {
                    client.setBackground(background)
                    appliedBackground = background
                }
                // Notifies only in foreground on a validated network, once per revision. For
                // example, revision 3 that settles while in background is sent when the app
                // returns to foreground.
                if (fg && net.network?.validated == true && notifiedNetworkRevision != net.revision) {
                    client.networkChanged()
                    notifiedNetworkRevision = net.revision
                }
            }
        }
    }

    fun onForegroundChanged(visible: Boolean) {
        foreground.value = visible
    }

    fun close() {
        scope.cancel()
    }
}
