/*
 * Defines the closed set of call signals: button intents, socket events, incoming-invitation
 * handling and group membership changes. Variants sent by a caller that waits for an outcome carry
 * a CompletableDeferred ack, which the code handling the signal completes. Most ack types are
 * nullable, so completing one with null is allowed. Each variant also reports isActive, which is
 * false unless the variant overrides it.
 */
package app.call.reducer

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.core.call.domain.session.ConfigPhase
import kotlinx.coroutines.CompletableDeferred

sealed class CallSignal {
    /**
     * Defaults to false. End, Cancel, ForceEnd, Decline, AgoraConnectionFailed, RemoteTerminated,
     * Terminate, Ringing, Busy, GroupDismissed and Idle override it to true.
     */
    open val isActive: Boolean = false

    // ── 按钮意图 ────────────────────────────────
    data class Initiate(val config: CallConfig, val ack: CompletableDeferred<StartCallResponse?>) : CallSignal()

    data class Accept(val sessionId: Long, val ack: CompletableDeferred<AcceptCallResponse?>) : CallSignal()

    /** 按钮意图：结束当前通话 */
    data class End(val ack: CompletableDeferred<BaseResponse?>) : CallSignal() {
        override val isActive: Boolean = true
    }

    /** 主动取消 */
    data class Cancel(val ack: CompletableDeferred<BaseResponse?>) : CallSignal() {
        override val isActive: Boolean = true
    }

    /** 强制结束当前通话 */
    data class ForceEnd(val ack: CompletableDeferred<BaseResponse?>) : CallSignal() {
        override val isActive: Boolean = true
    }

    /** 主动拒绝来电 */
    data class Decline(val reason: String?, val ack: CompletableDeferred<BaseResponse?>) : CallSignal() {
        override val isActive: Boolean = true
    }

    /**
     * Carries no ack, so nothing waits on this signal, and invitationJson may be null.
     */
    data class ConfigResolved(val token: String, val roomID: String, val phase: ConfigPhase, val invitationJson: String?) : CallSignal()

    data class AgoraConnectionFailed(val message: String) : CallSignal() {
        override val isActive: Boolean = true
    }

    // ── Socket 信号 ──────
    /** 对端终止通话 */
    data class RemoteTerminated(val reason: CallTerminationReason?) : CallSignal() {
        override val isActive: Boolean = true
    }

    /**
     * 通用终止请求。
     */
    data class Terminate(val reason: CallTerminationReason?, val ack: CompletableDeferred<BaseResponse?>) : CallSignal() {
        override val isActive: Boolean = true
    }

    // ── 收到呼叫邀请 ────────────────────
    data class IncomingInvitation(val config: CallConfig) : CallSignal()

    /**
     * Unlike the other acks, this one is typed non-null, so it must be completed with a
     * HandledCallType value rather than null.
     */
    data class HandleIncoming(val config: CallConfig, val ack: CompletableDeferred<HandledCallType>) : CallSignal()

    object Ringing : CallSignal() {
        override val isActive: Boolean = true
    }

    /**
     * Overrides isActive with the same false it would inherit, so changing the default would not
     * change Pending.
     */
    object Pending : CallSignal() {
        override val isActive: Boolean = false
    }

    object Busy : CallSignal() {
        override val isActive: Boolean = true
    }

    // ── 群组邀请成员 ─────────────────────────────────
    /** 邀请成员加入通话 */
    data class InviteUsers(val userIds: List<Long>, val ack: CompletableDeferred<InviteCallResponse?>) : CallSignal()

    /**
     * 该群组已被解散信号
     */
    data class GroupDismissed(val groupId: Long) : CallSignal() {
        override val isActive: Boolean = true
    }

    /**
     * 成员加入已确认
     */
    data class ParticipantJoinedReconciled(val userId: Long) : CallSignal()

    /**
     * 邀请超时
     */
    data class InviteTimeout(val userId: Long) : CallSignal()

    /**
     * Stop and Reset keep the inherited false for isActive, while Idle sets it to true.
     */
    object Stop : CallSignal()

    object Reset : CallSignal()

    object Idle : CallSignal() {
        override val isActive: Boolean = true
    }
}
