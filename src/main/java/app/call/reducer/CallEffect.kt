/*
 * Describes side effects as plain values: each subclass of the sealed CallEffect carries only the
 * data its handler needs, so a when over it can be checked for exhaustiveness.
 */
package app.call.reducer

import com.meldatra.core.call.domain.model.CallTerminationReason
import kotlinx.coroutines.CompletableDeferred

sealed class CallEffect {
    object Idle : CallEffect()
    data class EmitTermination(val reason: CallTerminationReason) : CallEffect()
    object Reset : CallEffect()
    data class ScheduleTimer(val op: TimerOp) : CallEffect()
    data class CancelInviteTimer(val userId: Long) : CallEffect()
    /**
     * Keeps the signaling message with its room, session and optional group id, while
     * ClearPendingTermination names its target by roomID alone.
     */
    data class PersistPendingTermination(
        val op: SignalingMessage,
        val roomID: String,
        val sessionId: Long,
        val groupId: Long?,
    ) : CallEffect()
    data class ClearPendingTermination(val roomID: String) : CallEffect()
    object Teardown : CallEffect()
    data class RemoveInvitedParticipant(val userId: Long) : CallEffect()
    data class EnrichGroupParticipants(val groupId: Long) : CallEffect()
    /**
     * Star projections let one effect pair an ack of any type with its Result.
     */
    data class CompleteAck(val ack: CompletableDeferred<*>, val result: Result<*>) : CallEffect()

    data class Agora(val op: ChannelAction) : CallEffect()

    data class Signaling(val op: SignalingMessage) : CallEffect()
}
