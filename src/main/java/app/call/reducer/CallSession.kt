/*
 * Immutable call-session snapshot whose defaults describe an idle call; its two computed
 * properties read only the status.
 */
package app.call.reducer

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallState

data class CallSession(
    val status: CallState = CallState.Idle,
    val config: CallConfig? = null,
    val isSelfAccepting: Boolean = false,
    val hasBeenConnected: Boolean = false,
    val pendingAgoraJoined: Boolean = false,
    val invitedUserIds: Set<String> = emptySet(),
) {
    val isActive: Boolean get() = status.isActive
    /**
     * True only for the Ended or Error states.
     */
    val isTerminal: Boolean get() = status is CallState.Ended || status is CallState.Error
}
