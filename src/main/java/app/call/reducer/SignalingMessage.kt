/*
 * Each message is one request that the call actor sends to the server. Invite, Accept and
 * InviteInGroup carry a CompletableDeferred that the sender awaits; it completes with the server's
 * answer or with an exception. The four terminal requests carry only the invitation JSON and have
 * no ack.
 */
package app.call.reducer

import com.meldatra.core.call.domain.model.CallConfig
import kotlinx.coroutines.CompletableDeferred

/** A request to the signalling server; the terminal ones carry the call's invitation JSON. */
sealed class SignalingMessage {
    data class Invite(val config: CallConfig, val ack: CompletableDeferred<StartCallResponse?>) : SignalingMessage()
    data class Accept(val invitation: String, val ack: CompletableDeferred<AcceptCallResponse?>) : SignalingMessage()
    data class InviteInGroup(
        val groupId: Long,
        val userIds: List<Long>,
        val ack: CompletableDeferred<InviteCallResponse?>,
    ) : SignalingMessage()
    data class Reject(val invitation: String) : SignalingMessage()
    data class Cancel(val invitation: String) : SignalingMessage()
    data class HangUp(val invitation: String) : SignalingMessage()
    data class ForceEnd(val invitation: String) : SignalingMessage()
}
