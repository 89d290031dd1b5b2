/*
 * Runs the call as an actor. Each public suspend method queues a CallSignal, usually with a
 * CompletableDeferred, and awaits it. One coroutine takes signals in order, turns each into a new
 * CallSession plus a list of CallEffects, publishes the session, and then runs the effects.
 * Effects that talk to the server or the engine never change the session directly: they send
 * follow-up signals (ConfigResolved, Terminate, Busy, AgoraConnectionFailed) back into the same
 * channel, as the timers do. A terminal request is stored before it is sent and removed once it
 * goes through.
 */
package com.meldatra.core.call.data.repository

import android.content.Context
import app.call.reducer.AcceptCallResponse
import app.call.reducer.BaseResponse
import app.call.reducer.CallEffect
import app.call.reducer.CallSession
import app.call.reducer.CallSignal
import app.call.reducer.ChannelAction
import app.call.reducer.HandledCallType
import app.call.reducer.InviteCallResponse
import app.call.reducer.ReduceResult
import app.call.reducer.SignalingMessage
import app.call.reducer.StartCallResponse
import app.call.reducer.TimerOp
import com.google.gson.Gson
import com.meldatra.core.call.data.manager.AgoraAudioManager
import com.meldatra.core.call.data.manager.CallStateManager
import com.meldatra.core.call.domain.model.CallBusyDetector
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.CallParticipantEvent
import com.meldatra.core.call.domain.model.CallSignalingError
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.call.domain.model.ParticipantStatus
import com.meldatra.core.call.domain.model.PendingCallTermination
import com.meldatra.core.call.domain.model.TerminationOperation
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.call.domain.session.CallBusyException
import com.meldatra.core.call.domain.session.ConfigPhase
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.UserProfileInfo
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.SignalingMapper
import com.meldatra.openim.repository.IMCallSignalingRepository
import com.meldatra.ui.call.service.CallForegroundService
import io.openim.android.sdk.models.SignalingInfo
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The call repository as one actor: every button intent, signalling event and engine callback
 * becomes a [CallSignal] on one channel; a single coroutine reduces each against the current
 * [CallSession] and then runs the [CallEffect]s the reduction asks for, in order. The session's
 * state and config are mirrored into [CallStateManager], which the screens observe.
 */
class CallRepositoryActorImpl(
    val context: Context,
    val groupListRepository: IGroupListRepository,
    private val agoraManager: AgoraAudioManager,
    private val stateManager: CallStateManager,
    private val signalingRepository: IMCallSignalingRepository,
    val friendRepository: IFriendRepository,
    private val businessAccountRepository: IBusinessAccountRepository,
    private val pendingCallTerminationStore: PendingCallTerminationStore,
) : CallRepository {

    companion object {
        /**
         * Two minutes each: for an unanswered one-to-one call, and for every invitee added to a
         * group call.
         */
        private const val OUTGOING_TIMEOUT_MS = 120_000L
        private const val INVITE_TIMEOUT_MS = 120_000L
        private val gson = Gson()

        /** Only these reasons reach [terminationEvents]; the others only end the call's state. */
        private val EMITTED_REASONS = setOf(
            CallTerminationReason.TIMEOUT,
            CallTerminationReason.ACCEPTED_ON_OTHER_DEVICE,
            CallTerminationReason.REMOTE_BUSY,
            CallTerminationReason.REMOTE_REFUSED,
            CallTerminationReason.REMOTE_CANCELLED,
        )

        /**
         * These accessors expose private members to other code in the module; they add no logic of
         * their own.
         */
        internal fun getIntentChannel(impl: CallRepositoryActorImpl): Channel<CallSignal> = impl.intents

        internal fun getParticipantEventFlow(impl: CallRepositoryActorImpl): MutableSharedFlow<CallParticipantEvent> =
            impl.mutableParticipantEvents

        /**
         * A null group id drops the join event without any lookup.
         */
        internal suspend fun handleUserJoinedOf(impl: CallRepositoryActorImpl, groupId: Long?, userId: Long) {
            impl.handleUserJoined(groupId ?: return, userId)
        }

        internal suspend fun processSignaling(impl: CallRepositoryActorImpl, event: OpenIMEvent.Signaling) {
            impl.processSignaling(event)
        }
    }

    /**
     * SupervisorJob: a failing timer, query or launched handler does not cancel the actor loop or
     * its sibling coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Unlimited capacity: send never suspends, and trySend from engine callbacks and cleanup never
     * fails for lack of room. Signals are handled strictly in the order they arrive.
     */
    private val intents = Channel<CallSignal>(Channel.UNLIMITED)

    /** Written only by the actor coroutine; read anywhere. */
    @Volatile private var session = CallSession()

    /**
     * Keys are "outgoing", "duration", "expire" or "invite-<userId>". Scheduling a key first
     * cancels the job already stored under it.
     */
    private val timers = ConcurrentHashMap<String, Job>()

    /**
     * Group detail by group id. It is filled by group queries and cleared on Teardown.
     */
    internal val groupInfoCache = ConcurrentHashMap<Long, ResponseGroupInfo>()
    /**
     * The group query in flight or finished for each group. It lets concurrent callers share one
     * query; Teardown cancels and clears these jobs.
     */
    internal val groupInfoQueries = ConcurrentHashMap<Long, Job>()
    internal val groupInfoUpdateFlow = MutableSharedFlow<Long>(extraBufferCapacity = 10)

    override val currentState: StateFlow<CallState> = stateManager.callState
    override val currentCall: StateFlow<CallConfig?> = stateManager.callConfig
    override val participants: StateFlow<List<CallParticipant>> = agoraManager.participants
    override val isMuted: StateFlow<Boolean> = stateManager.muted
    override val isSpeakerOn: StateFlow<Boolean> = stateManager.speakerOn
    override val callDuration: StateFlow<Long> = stateManager.duration
    override val timeAlmostUpWarning: SharedFlow<Unit> = stateManager.requestEvents

    /**
     * With one extra slot, a tryEmit succeeds while a collector has not yet taken the previous
     * value. A further one before then returns false and is lost.
     */
    private val mutableCallExpired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val callExpired: SharedFlow<Unit> = mutableCallExpired.asSharedFlow()

    private val mutableParticipantEvents = MutableSharedFlow<CallParticipantEvent>(extraBufferCapacity = 10)
    override val participantEvents: Flow<CallParticipantEvent> = mutableParticipantEvents.asSharedFlow()

    /**
     * DROP_OLDEST: a new reason replaces one that no collector has taken yet, so tryEmit never
     * fails and a slow screen sees the latest termination.
     */
    private val mutableTerminationEvents = MutableSharedFlow<CallTerminationReason>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val terminationEvents: SharedFlow<CallTerminationReason> = mutableTerminationEvents.asSharedFlow()

    /**
     * Same policy: only the newest signalling error waits for a slow collector.
     */
    private val mutableSignalingErrorEvents = MutableSharedFlow<CallSignalingError>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val signalingErrorEvents: SharedFlow<CallSignalingError> = mutableSignalingErrorEvents.asSharedFlow()

    init {
        // The callback is set before the actor starts. Its handlers only queue signals or launch
        // work, so events that arrive early are handled once the loop runs.
        agoraManager.setEventCallback(agoraCallback)
        // The single actor loop: handle finishes, effects included, before the next signal is
        // read. This keeps session single-writer.
        scope.launch { for (signal in intents) handle(signal) }
        // Signalling events are collected in their own coroutine, apart from the actor loop.
        scope.launch { signalingRepository.observeSignalingEvents().collect(SignalingCollector(this@CallRepositoryActorImpl)) }
        scope.launch {
            // Of the membership events, only group dismissals are taken.
            OpenIMEventHub.membershipEvents.filterIsInstance<OpenIMEvent.Group.Dismissed>()
                .collect(GroupDismissedCollector(this@CallRepositoryActorImpl))
        }
    }

    // ==================== Intents ====================

    override suspend fun initiateCall(config: CallConfig): Result<Unit> {
        // An invalid config fails at once and never reaches the session.
        if (!config.isValid()) return Result.failure(IllegalArgumentException("Invalid call config"))
        val ack = CompletableDeferred<StartCallResponse?>()
        intents.send(CallSignal.Initiate(config, ack))
        // map { } drops the StartCallResponse. A busy session, a disabled organization or a failed
        // invite surfaces as the exception the ack was completed with.
        return runCatching { ack.await() }.map { }
    }

    override suspend fun handleIncomingCall(config: CallConfig): Result<Unit> {
        val ack = CompletableDeferred<HandledCallType>()
        intents.send(CallSignal.HandleIncoming(config, ack))
        // The actor publishes the session before it runs the CompleteAck effect, so currentCall
        // already holds this call's config when the ack resumes here.
        return when (ack.await()) {
            HandledCallType.RINGING -> runCatching {
                CallForegroundService.start(context, currentCall.value ?: config, false)
            }.onFailure { Timber.e(it, "Failed to start CallForegroundService for incoming call") }
            // A duplicate already rings, so the foreground service is not started a second time.
            HandledCallType.DUPLICATE -> Result.success(Unit)
            // The busy invitation was already rejected by the reducer; this only reports it to the
            // caller.
            HandledCallType.BUSY -> Result.failure(CallBusyException("當前有通話進行中"))
        }
    }

    override suspend fun acceptCall(sessionId: Long): Result<Unit> {
        val ack = CompletableDeferred<AcceptCallResponse?>()
        intents.send(CallSignal.Accept(sessionId, ack))
        return runCatching { ack.await() }.map { }
    }

    /**
     * Shared by the requests whose ack carries only a BaseResponse. The outcome is reduced to
     * success or to the exception the ack failed with.
     */
    private suspend fun request(build: (CompletableDeferred<BaseResponse?>) -> CallSignal): Result<Unit> {
        val ack = CompletableDeferred<BaseResponse?>()
        intents.send(build(ack))
        return runCatching { ack.await() }.map { }
    }

    override suspend fun endCall(): Result<Unit> = request { CallSignal.End(it) }

    override suspend fun cancelCall(): Result<Unit> = request { CallSignal.Cancel(it) }

    override suspend fun terminateCall(reason: CallTerminationReason?): Result<Unit> =
        request { CallSignal.Terminate(reason, it) }

    override suspend fun forceEndCall(): Result<Unit> = request { CallSignal.ForceEnd(it) }

    override suspend fun declineCall(reason: String?): Result<Unit> = request { CallSignal.Decline(reason, it) }

    override suspend fun inviteUsersToGroupCall(userIds: List<Long>) {
        val ack = CompletableDeferred<InviteCallResponse?>()
        intents.send(CallSignal.InviteUsers(userIds, ack))
        // Failures are only logged and never returned to the caller.
        runCatching { ack.await() }.onFailure { Timber.e(it, "邀請成員時發生異常") }
    }

    /**
     * Toggles bypass the actor: the engine returns the new value, which is mirrored into the state
     * manager.
     */
    override suspend fun toggleMute() {
        stateManager.updateMuted(agoraManager.toggleMute())
    }

    override suspend fun toggleSpeaker() {
        stateManager.updateSpeakerOn(agoraManager.toggleSpeaker())
    }

    override fun cleanup() {
        // Stop queues behind any signals already sent. Its Teardown cancels timers and group
        // queries but leaves the session and the channel as they are.
        intents.trySend(CallSignal.Stop)
    }

    /**
     * Reads the volatile session directly, so it does not account for signals still queued.
     */
    override fun isBusy(): Boolean = session.isActive

    /**
     * Runs outside the actor. Each stored entry is tried once: success removes it by invitation,
     * while failure raises its retry count and keeps it for the next call. One failure does not
     * stop the remaining entries.
     */
    override suspend fun resendPendingTerminations() {
        val me = CacheUtils.getUIDString()
        for (entry in pendingCallTerminationStore.loadAll()) {
            try {
                when (entry.operation) {
                    TerminationOperation.CANCEL -> signalingRepository.cancel(entry.invitation, me)
                    TerminationOperation.REJECT -> signalingRepository.reject(entry.invitation, me)
                    TerminationOperation.HUNGUP -> signalingRepository.hungUp(entry.invitation, me)
                    TerminationOperation.FORCE_END -> signalingRepository.forceEnd(entry.invitation, me)
                }
                pendingCallTerminationStore.removeByInvitation(entry.invitation)
            } catch (e: Exception) {
                Timber.w(e, "resend ${entry.operation} failed for room ${entry.roomID}")
                pendingCallTerminationStore.incrementRetryCount(entry.invitation)
            }
        }
    }

    override suspend fun checkChannelExist(): Result<Boolean> {
        val config = currentCall.value
        // Only a group voice call that has a room is checked. Every other case, including no call
        // at all, reports the channel as existing.
        if (config?.callType != CallType.GROUP_VOICE || config.roomID.isEmpty()) return Result.success(true)
        return Result.success(
            try {
                // A null group id is sent as an empty string. A missing room or an empty roomID
                // means the channel is gone.
                !signalingRepository.getRoomByGroupID(config.groupId?.toString() ?: "")?.roomID.isNullOrEmpty()
            } catch (e: Exception) {
                Timber.e(e, "signalingGetRoomByGroupID 失敗")
                // A failed lookup counts as a missing channel, not as a failure Result.
                false
            }
        )
    }

    override fun getCachedGroupInfo(groupId: Long?): ResponseGroupInfo? = groupId?.let { groupInfoCache[it] }

    /**
     * Emits the cached detail first (filterNotNull drops it when absent), then one value per
     * update of this group. distinctUntilChanged drops a detail equal to the one just emitted.
     */
    override fun observeGroupInfo(groupId: Long): Flow<ResponseGroupInfo> = flow<ResponseGroupInfo?> {
        emit(groupInfoCache[groupId])
        GroupIdFilter(groupInfoUpdateFlow, groupId).collect(GroupInfoCollector(this@CallRepositoryActorImpl, groupId, this))
    }.filterNotNull().distinctUntilChanged()

    /** Remark first, then nickname; null when the profile has neither. */
    fun displayNameOf(profile: UserProfileInfo?): String? =
        profile?.remark?.takeIf { it.isNotBlank() } ?: profile?.nickname?.takeIf { it.isNotBlank() }

    // ==================== Actor ====================

    private suspend fun handle(signal: CallSignal) {
        val result = try {
            // reduce is pure apart from reading the voice-call flag and the local user id; it
            // never does I/O.
            reduce(session, signal)
        } catch (e: Exception) {
            Timber.e(e, "reduce failed for $signal")
            // A reduce that throws leaves the session unchanged and fails the sender's ack, so no
            // caller waits forever.
            ackOf(signal)?.completeExceptionally(e)
            return
        }
        // The session is replaced before any effect runs, so effects that read session see the new
        // one, and a Reset effect can overwrite it afterwards.
        session = result.session
        publish(result.session)
        // Effects run in list order, and a failing one is only logged, so later effects still run.
        // Signaling effects suspend here until the server answers, and the next signal waits for
        // them.
        for (effect in result.effects) {
            try {
                run(effect)
            } catch (e: Exception) {
                Timber.e(e, "call effect failed: $effect")
            }
        }
    }

    /** The deferred a signal's sender awaits, if it has one. */
    private fun ackOf(signal: CallSignal): CompletableDeferred<*>? = when (signal) {
        is CallSignal.Initiate -> signal.ack
        is CallSignal.Accept -> signal.ack
        is CallSignal.End -> signal.ack
        is CallSignal.Cancel -> signal.ack
        is CallSignal.ForceEnd -> signal.ack
        is CallSignal.Decline -> signal.ack
        is CallSignal.Terminate -> signal.ack
        is CallSignal.HandleIncoming -> signal.ack
        is CallSignal.InviteUsers -> signal.ack
        else -> null
    }

    private fun publish(s: CallSession) {
        // A null config keeps the last one published, but the status is always published.
        s.config?.let { stateManager.updateCallConfig(it) }
        stateManager.updateCallState(s.status)
    }

    private fun reduce(s: CallSession, signal: CallSignal): ReduceResult = when (signal) {
        is CallSignal.Initiate -> when {
            // A busy session fails the new request and changes no state.
            s.isActive -> ReduceResult(s, listOf(ack(signal.ack, Result.failure<Unit>(CallBusyException("當前有通話進行中")))))
            // When the organization disallows voice calls, the request emits that termination and
            // fails its ack; the session stays as it is.
            !businessAccountRepository.isVoiceCallAllowed.value -> ReduceResult(
                s,
                listOf(
                    CallEffect.EmitTermination(CallTerminationReason.ORGANIZATION_VOICE_CALL_DISABLED),
                    ack(signal.ack, Result.failure<Unit>(IllegalStateException("voice calls are disabled for the organization"))),
                )
            )
            else -> {
                val config = signal.config
                // The caller's ack travels with the invite, and signal completes it with the
                // server response.
                val effects = mutableListOf<CallEffect>(CallEffect.Signaling(SignalingMessage.Invite(config, signal.ack)))
                // Only one-to-one calls get the outgoing timeout.
                if (config.callType == CallType.SINGLE_VOICE) {
                    effects += CallEffect.ScheduleTimer(TimerOp.OutgoingTimeout(OUTGOING_TIMEOUT_MS))
                }
                // Starts a fresh session, so nothing from an earlier call carries over. Invitees
                // are stored as strings.
                ReduceResult(
                    CallSession(
                        status = CallState.Outgoing(config),
                        config = config,
                        invitedUserIds = config.invitedUserIds.map { it.toString() }.toSet(),
                    ),
                    effects,
                )
            }
        }

        is CallSignal.ConfigResolved -> reduceConfigResolved(s, signal)

        is CallSignal.Accept -> {
            val config = s.config
            // Accept works only while the call is ringing; otherwise it fails with no state
            // change.
            if (s.status !is CallState.IncomingCall || config == null) {
                ReduceResult(s, listOf(ack(signal.ack, Result.failure<Unit>(IllegalStateException("無當前通話")))))
            } else {
                // isSelfAccepting stays set until this device's own join, which reduceJoined
                // clears.
                ReduceResult(
                    s.copy(status = CallState.Connecting(config), isSelfAccepting = true),
                    listOf(CallEffect.Signaling(SignalingMessage.Accept(config.signalingInvitationJson, signal.ack))),
                )
            }
        }

        is CallSignal.End -> when {
            // Ending when no call is active still completes the ack with success.
            !s.isActive -> done(s, signal.ack)
            // An unanswered outgoing call is cancelled; any other active call is hung up.
            s.status is CallState.Outgoing -> terminal(s, SignalingMessage.Cancel(invitationOf(s)), null, signal.ack)
            else -> terminal(s, SignalingMessage.HangUp(invitationOf(s)), null, signal.ack)
        }

        is CallSignal.Cancel ->
            if (!s.isActive) done(s, signal.ack)
            else terminal(s, SignalingMessage.Cancel(invitationOf(s)), null, signal.ack)

        is CallSignal.ForceEnd ->
            if (!s.isActive) done(s, signal.ack)
            else terminal(s, SignalingMessage.ForceEnd(invitationOf(s)), null, signal.ack)

        is CallSignal.Decline ->
            if (s.status !is CallState.IncomingCall) done(s, signal.ack)
            else terminal(s, SignalingMessage.Reject(invitationOf(s)), null, signal.ack)

        is CallSignal.Terminate -> when {
            !s.isActive -> done(s, signal.ack)
            // The outgoing timer only ends a call nobody answered yet.
            signal.reason == CallTerminationReason.TIMEOUT && s.hasBeenConnected -> done(s, signal.ack)
            else -> terminal(s, null, resolveReason(s, signal.reason), signal.ack)
        }

        is CallSignal.RemoteTerminated -> when {
            // Remote ends that arrive while no call is active are dropped.
            !s.isActive -> ReduceResult(s)
            // This device's own accept comes back as accepted-on-another-device.
            signal.reason == CallTerminationReason.ACCEPTED_ON_OTHER_DEVICE && s.isSelfAccepting -> ReduceResult(s)
            else -> {
                val ended = terminal(s, null, resolveReason(s, signal.reason), null)
                // Clears any pending termination stored for this room before the usual end
                // effects. terminal with no request adds no new entry.
                ended.copy(effects = listOf(CallEffect.ClearPendingTermination(s.config?.roomID ?: "")) + ended.effects)
            }
        }

        is CallSignal.AgoraConnectionFailed -> if (!s.isActive) ReduceResult(s) else {
            // An engine failure hangs up on the server and publishes Error instead of Ended. The
            // Reset among the effects then replaces the session with a fresh one.
            val ended = terminal(s, SignalingMessage.HangUp(invitationOf(s)), null, null)
            ended.copy(session = s.copy(status = CallState.Error(signal.message)))
        }

        is CallSignal.IncomingInvitation -> reduceIncoming(s, signal.config, null)
        is CallSignal.HandleIncoming -> reduceIncoming(s, signal.config, signal.ack)

        is CallSignal.Busy ->
            if (!s.isActive) ReduceResult(s)
            else terminal(s, SignalingMessage.Cancel(invitationOf(s)), CallTerminationReason.REMOTE_BUSY, null)

        is CallSignal.InviteUsers -> {
            val config = s.config
            val groupId = config?.groupId
            // Outside a group call, the request completes with a null response, not with a
            // failure.
            if (!s.isActive || config?.callType != CallType.GROUP_VOICE || groupId == null) {
                Timber.w("當前不在群組通話中，無法邀請成員")
                ReduceResult(s, listOf(ack(signal.ack, Result.success(null))))
            } else {
                // Each invitee gets its own timer keyed by user id, so inviting the same user
                // again restarts that user's timer.
                ReduceResult(
                    s.copy(invitedUserIds = s.invitedUserIds + signal.userIds.map { it.toString() }),
                    listOf<CallEffect>(CallEffect.Signaling(SignalingMessage.InviteInGroup(groupId, signal.userIds, signal.ack))) +
                        signal.userIds.map { CallEffect.ScheduleTimer(TimerOp.InviteTimeout(it, INVITE_TIMEOUT_MS)) },
                )
            }
        }

        is CallSignal.GroupDismissed ->
            if (s.isActive && s.config?.groupId == signal.groupId) {
                // REMOTE_ENDED is passed as is and is not in EMITTED_REASONS, so only the state
                // ends.
                terminal(s, null, CallTerminationReason.REMOTE_ENDED, null)
            } else {
                ReduceResult(s)
            }

        is CallSignal.ParticipantJoinedReconciled -> reduceJoined(s, signal.userId)

        is CallSignal.InviteTimeout ->
            if (signal.userId.toString() in s.invitedUserIds) {
                // A timeout for a user who already joined or was already dropped finds nothing
                // here and changes nothing.
                ReduceResult(
                    s.copy(invitedUserIds = s.invitedUserIds - signal.userId.toString()),
                    listOf(CallEffect.CancelInviteTimer(signal.userId), CallEffect.RemoveInvitedParticipant(signal.userId)),
                )
            } else {
                ReduceResult(s)
            }

        // Stop only tears down timers and queries. Reset also leaves the channel and replaces the
        // session with a fresh one.
        CallSignal.Stop -> ReduceResult(s, listOf(CallEffect.Teardown))
        CallSignal.Reset -> ReduceResult(s, listOf(CallEffect.Agora(ChannelAction.Leave), CallEffect.Teardown, CallEffect.Reset))
        // These signals lead only to the no-op Idle effect.
        CallSignal.Ringing, CallSignal.Pending, CallSignal.Idle -> ReduceResult(s, listOf(CallEffect.Idle))
    }

    private fun reduceConfigResolved(s: CallSession, signal: CallSignal.ConfigResolved): ReduceResult {
        val lateInvitation = signal.invitationJson
        if (!s.isActive && signal.phase == ConfigPhase.INVITE && lateInvitation != null) {
            // The call ended while its invite was in flight: cancel the invitation it was given.
            return ReduceResult(s, listOf(CallEffect.Signaling(SignalingMessage.Cancel(lateInvitation))))
        }
        // A resolved config that arrives when no call is held, or when the call has ended, is
        // ignored.
        val config = s.config ?: return ReduceResult(s)
        if (!s.isActive) return ReduceResult(s)
        // Token and room always come from the signal. A null invitation (Accept and remote accept
        // send null) keeps the one already held.
        val updated = config.copy(
            token = signal.token,
            roomID = signal.roomID,
            signalingInvitationJson = signal.invitationJson ?: config.signalingInvitationJson,
        )
        val join = CallEffect.Agora(ChannelAction.Join(signal.token, signal.roomID))
        val groupId = updated.groupId
        val enrich = if (updated.callType == CallType.GROUP_VOICE && groupId != null) {
            listOf(CallEffect.EnrichGroupParticipants(groupId))
        } else {
            emptyList()
        }
        return when (signal.phase) {
            // A group caller is in the room at once; a one-to-one caller waits for the answer.
            ConfigPhase.INVITE ->
                if (updated.callType == CallType.GROUP_VOICE) {
                    ReduceResult(s.copy(config = updated, status = CallState.Connecting(updated)), listOf(join) + enrich)
                } else {
                    // A one-to-one caller stays Outgoing, now holding the token and room, until
                    // REMOTE_ACCEPT arrives.
                    ReduceResult(s.copy(config = updated, status = CallState.Outgoing(updated)))
                }
            ConfigPhase.ACCEPT ->
                ReduceResult(s.copy(config = updated, status = CallState.Connecting(updated)), listOf(join) + enrich)
            // REMOTE_ACCEPT is sent only for one-to-one calls, so no group enrichment is added,
            // and it moves only a call that is still Outgoing.
            ConfigPhase.REMOTE_ACCEPT ->
                if (s.status is CallState.Outgoing) {
                    ReduceResult(s.copy(config = updated, status = CallState.Connecting(updated)), listOf(join))
                } else {
                    ReduceResult(s)
                }
        }
    }

    private fun reduceIncoming(s: CallSession, config: CallConfig, ack: CompletableDeferred<HandledCallType>?): ReduceResult {
        val current = s.config
        // A signal without an ack gets no CompleteAck effect.
        fun answer(type: HandledCallType) = listOfNotNull(ack?.let { ack(it, Result.success(type)) })
        return when {
            // The same non-empty room as the active call means a duplicate. An empty room never
            // matches, so two calls without rooms count as different.
            s.isActive && current != null && current.roomID.isNotEmpty() && current.roomID == config.roomID -> {
                // The push and the signalling bring the same call: keep the invitation whichever has it.
                val merged = if (current.signalingInvitationJson.isEmpty()) {
                    current.copy(signalingInvitationJson = config.signalingInvitationJson)
                } else {
                    current
                }
                // Only a call that is still ringing is rebuilt with the merged config; a call
                // already accepted keeps its status.
                val status = if (s.status is CallState.IncomingCall) CallState.IncomingCall(merged) else s.status
                ReduceResult(s.copy(config = merged, status = status), answer(HandledCallType.DUPLICATE))
            }
            s.isActive -> {
                Timber.w("Currently busy, auto-rejecting invitation")
                // The new call is rejected on the server only when it carries an invitation; the
                // running call is untouched.
                val reject = if (config.signalingInvitationJson.isNotEmpty()) {
                    listOf(CallEffect.Signaling(SignalingMessage.Reject(config.signalingInvitationJson)))
                } else {
                    emptyList()
                }
                ReduceResult(s, reject + answer(HandledCallType.BUSY))
            }
            else -> ReduceResult(
                CallSession(status = CallState.IncomingCall(config), config = config),
                answer(HandledCallType.RINGING),
            )
        }
    }

    private fun reduceJoined(s: CallSession, userId: Long): ReduceResult {
        val config = s.config ?: return ReduceResult(s)
        // Another user joining only stops that user's invite timer and drops them from the invited
        // set.
        if (userId != CacheUtils.getUID()) {
            return if (userId.toString() in s.invitedUserIds) {
                ReduceResult(s.copy(invitedUserIds = s.invitedUserIds - userId.toString()), listOf(CallEffect.CancelInviteTimer(userId)))
            } else {
                ReduceResult(s)
            }
        }
        // The local join connects a Connecting call and starts the duration timer. An Outgoing
        // caller who joined early only records pendingAgoraJoined.
        return when (s.status) {
            is CallState.Connecting -> {
                val effects = mutableListOf<CallEffect>(CallEffect.ScheduleTimer(TimerOp.CallDuration))
                // expireTime is a wall-clock time in milliseconds. Zero or less means the call
                // never expires.
                if (config.expireTime > 0) effects += CallEffect.ScheduleTimer(TimerOp.Expire(config.expireTime))
                ReduceResult(
                    s.copy(status = CallState.Connected(config), hasBeenConnected = true, pendingAgoraJoined = false, isSelfAccepting = false),
                    effects,
                )
            }
            is CallState.Outgoing -> ReduceResult(s.copy(pendingAgoraJoined = true))
            else -> ReduceResult(s)
        }
    }

    /** A call that never connected and ended without a specific reason counts as a timeout. */
    private fun resolveReason(s: CallSession, reason: CallTerminationReason?): CallTerminationReason? =
        if (!s.hasBeenConnected && (reason == null || reason == CallTerminationReason.REMOTE_ENDED)) {
            // Example: a one-to-one callee who hangs up before any connection (REMOTE_ENDED) ends
            // as TIMEOUT. After a connection, REMOTE_ENDED stays as it is, and REMOTE_CANCELLED is
            // never changed.
            CallTerminationReason.TIMEOUT
        } else {
            reason
        }

    /**
     * Empty when there is no config or no invitation; terminal then skips the request.
     */
    private fun invitationOf(s: CallSession): String = s.config?.signalingInvitationJson ?: ""

    private fun done(s: CallSession, ack: CompletableDeferred<BaseResponse?>) =
        ReduceResult(s, listOf(ack(ack, Result.success(BaseResponse()))))

    private fun ack(ack: CompletableDeferred<*>, result: Result<*>) = CallEffect.CompleteAck(ack, result)

    /**
     * Ends the call: the signalling request (kept until it goes through), the engine, the timers,
     * and back to Idle; the caller's ack completes last.
     */
    private fun terminal(
        s: CallSession,
        op: SignalingMessage?,
        reason: CallTerminationReason?,
        ack: CompletableDeferred<BaseResponse?>?,
    ): ReduceResult {
        val config = s.config
        val effects = mutableListOf<CallEffect>()
        // With no invitation there is nothing to send, so neither the store entry nor the request
        // is made.
        if (op != null && config != null && config.signalingInvitationJson.isNotEmpty()) {
            // The entry is stored before the request is sent. A failed request leaves it for
            // resendPendingTerminations, and a successful one has signal remove it.
            effects += CallEffect.PersistPendingTermination(op, config.roomID, config.sessionId, config.groupId)
            effects += CallEffect.Signaling(op)
        }
        // Other reasons, such as null, REMOTE_ENDED, FORCE_ENDED or CALL_SETUP_FAILED, end the
        // state without an event.
        if (reason != null && reason in EMITTED_REASONS) effects += CallEffect.EmitTermination(reason)
        effects += CallEffect.Agora(ChannelAction.Leave)
        effects += CallEffect.Teardown
        effects += CallEffect.Reset
        // The ack completes after Reset, so a caller resuming from endCall already sees the idle
        // state.
        ack?.let { effects += ack(it, Result.success(BaseResponse())) }
        // Ended is published for this step; the Reset effect then replaces the session.
        return ReduceResult(s.copy(status = CallState.Ended(reason)), effects)
    }

    // ==================== Effects ====================

    private suspend fun run(effect: CallEffect) {
        when (effect) {
            CallEffect.Idle -> Unit
            is CallEffect.EmitTermination -> mutableTerminationEvents.tryEmit(effect.reason)
            CallEffect.Reset -> {
                // Although this runs as an effect, it is still the actor coroutine, so the
                // single-writer rule for session holds.
                session = CallSession()
                stateManager.resetAllStates()
            }
            is CallEffect.ScheduleTimer -> schedule(effect.op)
            is CallEffect.CancelInviteTimer -> timers.remove("invite-${effect.userId}")?.cancel()
            is CallEffect.PersistPendingTermination -> {
                // Only the four terminal requests map to an operation; any other request is not
                // stored.
                val operation = operationOf(effect.op) ?: return
                pendingCallTerminationStore.replaceEntry(
                    PendingCallTermination(
                        operation = operation,
                        invitation = invitationOf(effect.op),
                        roomID = effect.roomID,
                        sessionId = effect.sessionId,
                        groupId = effect.groupId,
                        createdAt = System.currentTimeMillis(),
                    )
                )
            }
            is CallEffect.ClearPendingTermination -> pendingCallTerminationStore.removeByRoomId(effect.roomID)
            CallEffect.Teardown -> {
                // Cancels every timer, including the duration counter, and every group query, and
                // drops the cached group details.
                timers.values.forEach { it.cancel() }
                timers.clear()
                groupInfoQueries.values.forEach { it.cancel() }
                groupInfoQueries.clear()
                groupInfoCache.clear()
            }
            is CallEffect.RemoveInvitedParticipant -> agoraManager.removeParticipant(effect.userId)
            is CallEffect.EnrichGroupParticipants -> scope.launch { enrichGroupParticipants(effect.groupId) }
            is CallEffect.CompleteAck -> {
                // The cast drops the type argument. reduce pairs each ack with a result of the
                // type its sender awaits.
                @Suppress("UNCHECKED_CAST")
                val ack = effect.ack as CompletableDeferred<Any?>
                // complete on an ack that is already completed does nothing, so only the first
                // outcome reaches the caller.
                effect.result.fold({ ack.complete(it) }, { ack.completeExceptionally(it) })
            }
            is CallEffect.Agora -> when (val op = effect.op) {
                is ChannelAction.Join -> try {
                    // A failure to start the engine or join the channel is fed back as
                    // AgoraConnectionFailed, which hangs up and ends the call.
                    agoraManager.initializeEngine(context)
                    agoraManager.joinChannel(op.token, op.channelName, CacheUtils.getUIDString())
                } catch (e: Exception) {
                    intents.trySend(CallSignal.AgoraConnectionFailed(e.message ?: "連接失敗"))
                }
                ChannelAction.Leave -> agoraManager.leaveChannel()
            }
            is CallEffect.Signaling -> signal(effect.op)
        }
    }

    private fun schedule(op: TimerOp) {
        val key = when (op) {
            is TimerOp.OutgoingTimeout -> "outgoing"
            is TimerOp.InviteTimeout -> "invite-${op.userId}"
            TimerOp.CallDuration -> "duration"
            is TimerOp.Expire -> "expire"
        }
        // Cancelling the old job first keeps at most one timer per key.
        timers.remove(key)?.cancel()
        // Timer coroutines never write the session; they only send signals, emit the expiry event
        // or update the duration.
        timers[key] = scope.launch {
            when (op) {
                is TimerOp.OutgoingTimeout -> {
                    delay(op.millis)
                    Timber.w("撥出超時：未接聽")
                    // The fresh ack has no waiter. The reducer ignores this timeout if the call
                    // connected in the meantime.
                    intents.send(CallSignal.Terminate(CallTerminationReason.TIMEOUT, CompletableDeferred()))
                }
                is TimerOp.InviteTimeout -> {
                    delay(op.millis)
                    intents.send(CallSignal.InviteTimeout(op.userId))
                }
                TimerOp.CallDuration -> {
                    // Whole seconds since the timer started, rounded down: after 61.5 s the
                    // duration reads 61.
                    val start = System.currentTimeMillis()
                    // isActive belongs to this timer's coroutine, so Teardown or a new "duration"
                    // timer stops the loop at its next delay.
                    while (isActive) {
                        delay(1_000)
                        stateManager.updateDuration((System.currentTimeMillis() - start) / 1_000)
                    }
                }
                is TimerOp.Expire -> {
                    // Coerced to zero, so an expiry time already in the past fires at once.
                    delay((op.atMillis - System.currentTimeMillis()).coerceAtLeast(0))
                    Timber.w("通話已到期，執行自動結束")
                    // Screens hear of the expiry before the End signal is queued.
                    mutableCallExpired.tryEmit(Unit)
                    intents.send(CallSignal.End(CompletableDeferred()))
                }
            }
        }
    }

    private fun operationOf(op: SignalingMessage): TerminationOperation? = when (op) {
        is SignalingMessage.Cancel -> TerminationOperation.CANCEL
        is SignalingMessage.Reject -> TerminationOperation.REJECT
        is SignalingMessage.HangUp -> TerminationOperation.HUNGUP
        is SignalingMessage.ForceEnd -> TerminationOperation.FORCE_END
        else -> null
    }

    /**
     * Accept's invitation is read here too; Invite and InviteInGroup give an empty string.
     */
    private fun invitationOf(op: SignalingMessage): String = when (op) {
        is SignalingMessage.Cancel -> op.invitation
        is SignalingMessage.Reject -> op.invitation
        is SignalingMessage.HangUp -> op.invitation
        is SignalingMessage.ForceEnd -> op.invitation
        is SignalingMessage.Accept -> op.invitation
        else -> ""
    }

    private fun reportSignalingError(e: Throwable) {
        // errCode is null for any exception that is not an OpenIMException.
        mutableSignalingErrorEvents.tryEmit(CallSignalingError((e as? OpenIMException)?.errCode))
    }

    /**
     * Runs inside the actor, so each request holds the actor until it returns. Its results come
     * back as new signals, queued behind anything that arrived in the meantime.
     */
    private suspend fun signal(op: SignalingMessage) {
        val me = CacheUtils.getUIDString()
        when (op) {
            is SignalingMessage.Invite -> try {
                val config = op.config
                val invitees = config.invitedUserIds.map { it.toString() }
                val (certificate, request) = if (config.callType == CallType.SINGLE_VOICE) {
                    val target = config.targetUserId.toString()
                    signalingRepository.invite(me, target) to SignalingMapper.buildInviteReq(me, target)
                } else {
                    val groupId = config.groupId.toString()
                    signalingRepository.inviteInGroup(me, groupId, invitees) to
                        SignalingMapper.buildInviteInGroupReq(me, groupId, invitees)
                }
                // A null certificate is handled like any other invite failure.
                certificate ?: throw IllegalStateException("signalingInvite returned null certificate")
                val roomID = certificate.roomID ?: ""
                // The invitation the server keeps is looked up by its room: later cancel and
                // hang-up requests carry it.
                val invitation = gson.fromJson(request, SignalingInfo::class.java).apply {
                    this.invitation?.roomID = roomID
                    this.invitation?.inviterUserID = me
                }
                intents.send(CallSignal.ConfigResolved(certificate.token ?: "", roomID, ConfigPhase.INVITE, gson.toJson(invitation)))
                // A null busy list counts as empty.
                val busy = certificate.busyLineUserIDList ?: emptyList()
                // Only a busy one-to-one target ends the call; in a group, busy invitees are only
                // reported in the response.
                if (config.callType == CallType.SINGLE_VOICE && CallBusyDetector.isTargetBusy(busy, config.targetUserId)) {
                    // Busy is queued after ConfigResolved, so the room and invitation are already
                    // in the session when Busy's cancel reads them.
                    intents.send(CallSignal.Busy)
                }
                op.ack.complete(StartCallResponse(roomID, certificate.token ?: "", busy))
            } catch (e: Exception) {
                Timber.e(e, "發起通話失敗")
                reportSignalingError(e)
                op.ack.completeExceptionally(e)
                // On the disabled-organization code, the account status is refreshed in the
                // background, so a later initiateCall sees the updated flag.
                val reason = if ((e as? OpenIMException)?.errCode == IBusinessAccountRepository.ERR_ORGANIZATION_VOICE_CALL_DISABLED) {
                    scope.launch { runCatching { businessAccountRepository.refreshStatus() } }
                    CallTerminationReason.ORGANIZATION_VOICE_CALL_DISABLED
                } else {
                    CallTerminationReason.CALL_SETUP_FAILED
                }
                // The fresh ack has no waiter. Neither reason is emitted, and resolveReason keeps
                // both because they are neither null nor REMOTE_ENDED.
                intents.send(CallSignal.Terminate(reason, CompletableDeferred()))
            }

            is SignalingMessage.Accept -> try {
                val config = session.config
                val certificate = signalingRepository.accept(op.invitation, me)
                // The certificate wins and the held config is the fallback: a certificate with no
                // token keeps the token received with the invitation, else "".
                val token = certificate?.token ?: config?.token ?: ""
                val roomID = certificate?.roomID ?: config?.roomID ?: ""
                intents.send(CallSignal.ConfigResolved(token, roomID, ConfigPhase.ACCEPT, null))
                op.ack.complete(AcceptCallResponse(roomID, token))
            } catch (e: Exception) {
                Timber.e(e, "接聽通話失敗")
                reportSignalingError(e)
                op.ack.completeExceptionally(e)
                intents.send(CallSignal.Terminate(CallTerminationReason.CALL_SETUP_FAILED, CompletableDeferred()))
            }

            is SignalingMessage.InviteInGroup -> try {
                // Invitees are added to the engine's list only once the server accepts. Their
                // invite timers were already scheduled by the reducer and run either way.
                signalingRepository.inviteInGroup(me, op.groupId.toString(), op.userIds.map { it.toString() })
                addInvitedParticipants(op.groupId, op.userIds)
                op.ack.complete(InviteCallResponse(op.userIds))
            } catch (e: Exception) {
                reportSignalingError(e)
                op.ack.completeExceptionally(e)
            }

            is SignalingMessage.Reject, is SignalingMessage.Cancel, is SignalingMessage.HangUp, is SignalingMessage.ForceEnd -> {
                val invitation = invitationOf(op)
                try {
                    when (op) {
                        is SignalingMessage.Reject -> signalingRepository.reject(invitation, me)
                        is SignalingMessage.Cancel -> signalingRepository.cancel(invitation, me)
                        is SignalingMessage.HangUp -> signalingRepository.hungUp(invitation, me)
                        else -> signalingRepository.forceEnd(invitation, me)
                    }
                    // The stored entry is removed only after the request succeeds.
                    pendingCallTerminationStore.removeByInvitation(invitation)
                } catch (e: Exception) {
                    // The entry stays in the store; resendPendingTerminations sends it again.
                    Timber.e(e, "signaling $op failed")
                    reportSignalingError(e)
                }
            }
        }
    }

    // ==================== Signalling events ====================

    private fun isEventForCurrentCall(json: String?): Boolean {
        // With no room held yet, or an event without a room, the event counts as this call's. Only
        // two non-empty, different rooms cause it to be ignored.
        val currentRoomId = session.config?.roomID
        if (currentRoomId.isNullOrEmpty()) return true
        val eventRoomId = SignalingMapper.parseSignalingInfo(json)?.invitation?.roomID
        if (eventRoomId.isNullOrEmpty()) return true
        return (currentRoomId == eventRoomId).also {
            if (!it) Timber.w("Ignoring stale event: eventRoomId=$eventRoomId != currentRoomId=$currentRoomId")
        }
    }

    /**
     * Session type 1 marks a one-to-one call; unparsable JSON counts as not one-to-one.
     */
    private fun isSingleSession(json: String?): Boolean =
        SignalingMapper.parseSignalingInfo(json)?.invitation?.sessionType == 1

    /**
     * Runs outside the actor, so it reads session without waiting for queued signals, and it acts
     * only by sending signals or emitting the warning.
     */
    private suspend fun processSignaling(event: OpenIMEvent.Signaling) {
        when (event) {
            is OpenIMEvent.Signaling.NewInvitation -> onNewInvitation(event.json ?: return)
            is OpenIMEvent.Signaling.InviteeAccepted -> {
                if (!isEventForCurrentCall(event.json)) return
                val config = session.config ?: return
                // Remote accept matters only to a one-to-one caller; a group caller joins the room
                // as soon as the invite resolves.
                if (config.callType == CallType.SINGLE_VOICE) {
                    intents.send(CallSignal.ConfigResolved(config.token, config.roomID, ConfigPhase.REMOTE_ACCEPT, null))
                }
            }
            is OpenIMEvent.Signaling.InviteeAcceptedByOtherDevice ->
                intents.send(CallSignal.RemoteTerminated(CallTerminationReason.ACCEPTED_ON_OTHER_DEVICE))
            is OpenIMEvent.Signaling.InviteeRejected -> {
                if (!isEventForCurrentCall(event.json)) return
                // In a group call, a rejection is handled as that invitee's timeout, which drops
                // them from the invited list.
                if (isSingleSession(event.json)) {
                    intents.send(CallSignal.RemoteTerminated(CallTerminationReason.REMOTE_REFUSED))
                } else {
                    SignalingMapper.parseSignalingInfo(event.json)?.opUserID?.toLongOrNull()?.let {
                        intents.send(CallSignal.InviteTimeout(it))
                    }
                }
            }
            is OpenIMEvent.Signaling.InviteeRejectedByOtherDevice ->
                Timber.d("Other device rejected, continuing to ring on this device")
            is OpenIMEvent.Signaling.InvitationCancelled ->
                if (isEventForCurrentCall(event.json)) intents.send(CallSignal.RemoteTerminated(CallTerminationReason.REMOTE_CANCELLED))
            is OpenIMEvent.Signaling.InvitationTimeout ->
                if (isEventForCurrentCall(event.json)) intents.send(CallSignal.RemoteTerminated(CallTerminationReason.TIMEOUT))
            is OpenIMEvent.Signaling.HangUp ->
                if (isEventForCurrentCall(event.json) && isSingleSession(event.json)) {
                    intents.send(CallSignal.RemoteTerminated(CallTerminationReason.REMOTE_ENDED))
                }
            is OpenIMEvent.Signaling.CallEnded ->
                if (isEventForCurrentCall(event.json)) intents.send(CallSignal.RemoteTerminated(CallTerminationReason.REMOTE_ENDED))
            is OpenIMEvent.Signaling.ForceEnd ->
                if (isEventForCurrentCall(event.json)) intents.send(CallSignal.RemoteTerminated(CallTerminationReason.FORCE_ENDED))
            is OpenIMEvent.Signaling.CallWillExpire ->
                if (isEventForCurrentCall(event.json)) stateManager.emitRequestEvent()
            is OpenIMEvent.Signaling.RoomParticipantConnected,
            is OpenIMEvent.Signaling.RoomParticipantDisconnected -> Timber.d("room participant event: $event")
        }
    }

    private suspend fun onNewInvitation(json: String) {
        val me = CacheUtils.getUIDString()
        // Our own outgoing invite may echo back; this device never rings for its own call.
        if (SignalingMapper.isSelfInitiatedInvitation(json, me)) return
        val incoming = SignalingMapper.toIncomingCallConfig(json, me) ?: run {
            Timber.w("Failed to parse incoming call config from signaling")
            return
        }
        val targetUserId = incoming.targetUserId
        // For a one-to-one call, the caller's profile name and avatar replace the signalling ones
        // when present; a failed lookup keeps the signalling values.
        val resolved = if (incoming.callType == CallType.SINGLE_VOICE && targetUserId != null) {
            val profile = runCatching { friendRepository.getUserProfileInfo(targetUserId) }
                .onFailure { Timber.w(it, "getUserProfileInfo failed, keeping the signaling name") }
                .getOrNull()
            incoming.copy(
                targetName = displayNameOf(profile) ?: incoming.targetName,
                targetAvatar = profile?.faceURL ?: incoming.targetAvatar,
            )
        } else {
            enrichGroupInvitation(this, incoming)
        }
        // Goes through the public entry point, so a ringing call also starts the foreground
        // service, and a call arriving while busy is rejected.
        handleIncomingCall(resolved)
    }

    // ==================== Group members ====================

    /** Runs one group query at a time per group; waits for it and returns the cached detail. */
    private suspend fun groupInfo(groupId: Long, forceRefresh: Boolean = false): ResponseGroupInfo? {
        // A cached detail is returned without a query unless forceRefresh is set.
        if (!forceRefresh) groupInfoCache[groupId]?.let { return it }
        // computeIfAbsent makes concurrent callers share one lazy job per group. start does
        // nothing once the job has started, and join waits for it even if it fails.
        val query = groupInfoQueries.computeIfAbsent(groupId) {
            scope.launch(start = CoroutineStart.LAZY) { runGroupInfoQuery(this@CallRepositoryActorImpl, groupId) }
        }
        query.start()
        query.join()
        // Null when the query stored no detail for this group.
        return groupInfoCache[groupId]
    }

    /**
     * The first non-blank of remark, group name and nickname is used. Example: remark "" and group
     * name "Bob" give "Bob"; all blank for user 42 gives "User 42".
     */
    private fun nameOf(member: com.meldatra.core.entity.kotlin.GroupUser): String =
        member.remarkName?.takeIf { it.isNotBlank() }
            ?: member.groupMemberName?.takeIf { it.isNotBlank() }
            ?: member.userNickName?.takeIf { it.isNotBlank() }
            ?: "User ${member.userId}"

    private suspend fun enrichGroupParticipants(groupId: Long) {
        val info = groupInfo(groupId) ?: return
        info.members?.forEach { agoraManager.updateParticipantInfo(it.userId, nameOf(it), it.userHeadImg) }
        // Users still in the invited set (not joined, not timed out) are listed as invited; ids
        // that do not parse as Long are skipped.
        val invited = session.invitedUserIds.mapNotNull { it.toLongOrNull() }
        if (invited.isNotEmpty()) addInvitedParticipants(groupId, invited)
    }

    private suspend fun addInvitedParticipants(groupId: Long, userIds: List<Long>) {
        val info = groupInfo(groupId) ?: return
        val members = info.members?.associateBy { it.userId } ?: return
        // The local user is never listed as invited, and invitees not found among the group
        // members are skipped.
        val me = CacheUtils.getUID()
        val now = System.currentTimeMillis()
        agoraManager.addInvitedParticipants(
            userIds.filter { it != me }.mapNotNull { id ->
                members[id]?.let {
                    CallParticipant(
                        userId = id,
                        userName = nameOf(it),
                        userAvatar = it.userHeadImg,
                        participantStatus = ParticipantStatus.INVITED,
                        invitedAt = now,
                        role = it.role,
                    )
                }
            }
        )
    }

    private suspend fun handleUserJoined(groupId: Long, userId: Long) {
        var member = groupInfo(groupId)?.members?.find { it.userId == userId }
        // A member who joined the group after the query is not cached yet: query again.
        if (member == null) member = groupInfo(groupId, forceRefresh = true)?.members?.find { it.userId == userId }
        if (member == null) {
            Timber.w("User $userId not found in group members")
            return
        }
        agoraManager.updateParticipantInfo(userId, nameOf(member), member.userHeadImg)
        // Read after the info update, so the event carries the resolved name; the local user
        // raises no event.
        val participant = agoraManager.participants.value.find { it.userId == userId }
        if (participant != null && !participant.isLocalUser) {
            mutableParticipantEvents.emit(CallParticipantEvent.ParticipantJoined(participant))
        }
    }

    // ==================== Engine callbacks ====================

    private val agoraCallback: AgoraAudioManager.AgoraEventCallback
        get() = object : AgoraAudioManager.AgoraEventCallback {
            override fun onJoinChannelSuccess2() {
                // The local join uses the same signal as a remote participant, with the local uid,
                // which reduceJoined takes as the cue to connect.
                intents.trySend(CallSignal.ParticipantJoinedReconciled(CacheUtils.getUID()))
            }

            override fun onUserJoined2(uid: Int, elapsed: Int) {
                Timber.d("Remote user joined: uid=$uid")
            }

            override fun onUserOffline2(uid: Int, reason: Int) {
                val userId = agoraManager.getCachedUserId(uid)
                val config = session.config
                // In a one-to-one call, the other side leaving the channel ends the call as
                // REMOTE_ENDED, which becomes TIMEOUT if the call never connected.
                if (config?.callType == CallType.SINGLE_VOICE && userId != null && userId != CacheUtils.getUID()) {
                    intents.trySend(CallSignal.RemoteTerminated(CallTerminationReason.REMOTE_ENDED))
                }
                // A uid with no cached user id matches no participant.
                val participant = agoraManager.participants.value.find { it.userId == userId }
                if (participant != null && !participant.isLocalUser) {
                    scope.launch { ParticipantOfflineHandler(this@CallRepositoryActorImpl, participant).invoke() }
                }
            }

            override fun onParticipantAdded(userId: Long) {
                // Every added participant passes through the reducer, where it may connect this
                // call or stop a remote user's invite timer.
                intents.trySend(CallSignal.ParticipantJoinedReconciled(userId))
                val config = session.config
                if (config?.callType == CallType.GROUP_VOICE && config.groupId != null) {
                    scope.launch { ParticipantResolvedHandler(this@CallRepositoryActorImpl, config, userId).invoke() }
                }
            }

            override fun onError2(code: Int) {
                Timber.e("Agora error: $code")
                // Only these four codes end the call; any other error code is only logged.
                val message = when (code) {
                    101 -> "無效的 App ID"
                    102 -> "無效的頻道名稱"
                    109 -> "通話 Token 已過期"
                    110 -> "無效的 Token"
                    else -> return
                }
                intents.trySend(CallSignal.AgoraConnectionFailed(message))
            }

            override fun onConnectionStateChanged2(state: Int, reason: Int) {
                // Only state 5 ends the call; every other connection state is ignored.
                if (state == 5) intents.trySend(CallSignal.AgoraConnectionFailed("連接失敗"))
            }
        }
}
