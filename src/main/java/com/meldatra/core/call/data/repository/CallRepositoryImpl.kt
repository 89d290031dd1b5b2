/*
 * Coordinates a voice call across three collaborators: the IM signaling repository that sends and
 * receives invitations, the audio channel manager that joins and leaves the media channel, and the
 * call state manager that holds the current config, state and timers. Outgoing calls start in
 * initiateCall. Incoming calls arrive as signaling events, which a collector launched at
 * construction routes to the handle* methods. Those methods filter by room and mostly end in
 * terminateCall. Channel callbacks move the state from Connecting to Connected and feed group
 * participant info, which is loaded through a per-group cache. Each ending path leaves the
 * channel, resets the state manager and calls cleanup, which cancels every coroutine in the scope
 * and then re-subscribes to signaling.
 */
package com.meldatra.core.call.data.repository

import android.content.Context
import com.google.gson.Gson
import com.meldatra.core.call.data.manager.AgoraAudioManager
import com.meldatra.core.call.data.manager.CallStateManager
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.CallParticipantEvent
import com.meldatra.core.call.domain.model.CallSignalingError
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.call.domain.model.ParticipantStatus
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.mapper.SignalingMapper
import com.meldatra.openim.repository.IMCallSignalingRepository
import com.meldatra.ui.call.service.CallForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

class CallRepositoryImpl(
    private val context: Context,
    private val groupListRepository: IGroupListRepository,
    private val agoraManager: AgoraAudioManager,
    private val callStateManager: CallStateManager,
    private val signalingRepository: IMCallSignalingRepository,
    private val friendRepository: IFriendRepository,
) : CallRepository {

    // Monitor views: StateFlow references
    override val currentState: StateFlow<CallState> = callStateManager.callState
    override val currentCall: StateFlow<CallConfig?> = callStateManager.callConfig
    override val participants: StateFlow<List<CallParticipant>> = agoraManager.participants
    override val isMuted: StateFlow<Boolean> = callStateManager.muted
    override val isSpeakerOn: StateFlow<Boolean> = callStateManager.speakerOn
    override val callDuration: StateFlow<Long> = callStateManager.duration

    /**
     * Fires when handleCallWillExpire calls emitRequestEvent on the state manager.
     */
    override val timeAlmostUpWarning: SharedFlow<Unit> = callStateManager.requestEvents
    /**
     * One extra buffer slot lets onExpireCallback use a non-suspending tryEmit. If no collector is
     * subscribed, the emission is simply lost.
     */
    private val mutableCallExpired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    override val callExpired: SharedFlow<Unit> = mutableCallExpired.asSharedFlow()

    /**
     * Holds the only collector of signaling events. setupSignalingEventSubscription cancels it
     * before launching a new one, so events are never handled twice.
     */
    private var signalingJob: Job? = null
    /**
     * Set by acceptCall before the accept request goes out. It is cleared when the channel join
     * succeeds, when the call terminates or when the accept fails. While true, an
     * accepted-on-other-device echo is ignored.
     */
    @Volatile private var acceptInProgress = false
    /**
     * Becomes true only when the channel join succeeds with a config. resolveTerminationReason
     * uses it to tell an unanswered call from one that ended. initiateCall and acceptCall reset it
     * to false.
     */
    @Volatile private var connected = false
    /**
     * Limits termination events to one per call. initiateCall and acceptCall reset it.
     */
    @Volatile private var terminationEmitted = false

    /**
     * Ids invited into the current group call. Ids are added by inviteUsersToGroupCall, removed
     * when an invite times out, and emptied by cleanup.
     */
    private val invitedUserIds = MutableStateFlow<Set<Long>>(emptySet())

    /**
     * One pending timeout per invited user id. A plain map, read and written by
     * startInviteTimeout, by the timer coroutine itself and by cleanup.
     */
    private val inviteTimeoutJobs = mutableMapOf<Long, Job>()
    /**
     * 120,000 ms, which is the 120 seconds named in the timeout log.
     */
    private val inviteTimeoutMillis = 120_000L

    /**
     * Group details by group id. cleanup clears it, so each call loads fresh member data on first
     * use.
     */
    internal val groupInfoCache: MutableMap<Long, ResponseGroupInfo> = ConcurrentHashMap()
    /**
     * At most one in-flight fetch per group id. The fetch coroutine removes its own entry in its
     * finally block, on success and on failure alike.
     */
    private val groupInfoQueryJobs = ConcurrentHashMap<Long, Job>()
    /**
     * Carries the group id after each successful cache write. observeGroupInfo filters it by id
     * and re-reads the cache.
     */
    internal val groupInfoUpdates =
        MutableSharedFlow<Long>(extraBufferCapacity = 10)

    /**
     * SupervisorJob keeps one failed child, such as a group fetch, from cancelling the signaling
     * collector or the timers. cleanup cancels only the children, so the scope stays usable.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * No replay, one slot, and DROP_OLDEST. tryEmit therefore always succeeds, and an event with
     * no subscriber at that moment is lost.
     */
    private val mutableTerminationEvents = MutableSharedFlow<CallTerminationReason>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val terminationEvents: SharedFlow<CallTerminationReason> =
        mutableTerminationEvents.asSharedFlow()

    /**
     * Same buffering as the termination events: a single slot where the newest error replaces an
     * unread one.
     */
    private val mutableSignalingErrorEvents = MutableSharedFlow<CallSignalingError>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val signalingErrorEvents: SharedFlow<CallSignalingError> =
        mutableSignalingErrorEvents.asSharedFlow()

    // A call that never connected and ended without a specific reason counts as a timeout
    private fun resolveTerminationReason(
        local: CallTerminationReason?,
    ): CallTerminationReason? =
        if (!connected && isRemoteEndReason(local)) CallTerminationReason.TIMEOUT else local

    /**
     * A null reason counts as a remote end. With connected false, both null and REMOTE_ENDED
     * become TIMEOUT.
     */
    private fun isRemoteEndReason(reason: CallTerminationReason?): Boolean =
        reason == null || reason == CallTerminationReason.REMOTE_ENDED

    /**
     * Only these three reasons reach terminationEvents. REMOTE_REFUSED, REMOTE_ENDED and
     * FORCE_ENDED end the call without emitting an event.
     */
    private fun shouldEmitTerminationEvent(reason: CallTerminationReason): Boolean =
        reason in setOf(
            CallTerminationReason.TIMEOUT,
            CallTerminationReason.ACCEPTED_ON_OTHER_DEVICE,
            CallTerminationReason.REMOTE_BUSY
        )

    /**
     * The callbacks are registered before the signaling subscription starts, so channel and timer
     * events have handlers before any invitation can arrive.
     */
    init {
        setupAgoraEventCallback()
        setupTimeoutCallback()
        setupExpireCallback()
        setupSignalingEventSubscription()
    }

    private fun setupTimeoutCallback() {
        // The outgoing listener runs outside a coroutine, so the handling is launched on the
        // repository scope.
        callStateManager.setOutgoingListener {
            scope.launch { TimeoutCallback.onTimeout(this@CallRepositoryImpl) }
        }
    }

    /**
     * Teardown for an unanswered outgoing call. It withdraws the invitation, marks the call Ended
     * with TIMEOUT, then resets and leaves. Every failure is logged and swallowed.
     */
    internal suspend fun onCallTimeout() {
        try {
            Timber.w("撥出超時：120 秒未接聽")
            val config = currentCall.value
            // An empty json means initiateCall got no certificate. In that case there is no
            // invitation to cancel.
            if (config != null && config.signalingInvitationJson.isNotEmpty()) {
                try {
                    val userId = CacheUtils.getUIDString()
                    signalingRepository.cancel(config.signalingInvitationJson, userId)
                } catch (e: Exception) {
                    Timber.d(e, "signalingCancel on timeout failed")
                }
            }
            // Ended is published before resetAllStates, so observers see the TIMEOUT reason before
            // the config and state are cleared.
            callStateManager.updateCallState(CallState.Ended(CallTerminationReason.TIMEOUT))
            callStateManager.resetAllStates()
            agoraManager.leaveChannel()
            cleanup()
            Timber.d("超時處理完成")
        } catch (e: Exception) {
            Timber.e(e, "處理超時失敗")
        }
    }

    private fun setupSignalingEventSubscription() {
        // Also runs from cleanup. Cancelling first keeps a second collector from handling the same
        // events.
        signalingJob?.cancel()
        signalingJob = scope.launch {
            // Collection runs until the job is cancelled. cleanup cancels it through
            // cancelChildren and relaunches it right away.
            signalingRepository.observeSignalingEvents().collect(SignalingEventCollector(this@CallRepositoryImpl))
        }
    }

    /**
     * Turns an invitation into an incoming call. It drops echoes of this user's own invitations
     * and unparsable payloads. For 1-on-1 calls it resolves a display name, then rings if idle or
     * rejects if busy.
     */
    internal suspend fun handleNewInvitation(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingNewInvitation: $eventData")
        val currentUserId = CacheUtils.getUIDString()
        // The server echoes invitations back to their sender. Without this check the caller would
        // ring for its own call.
        if (SignalingMapper.isSelfInitiatedInvitation(eventData, currentUserId)) {
            Timber.d("Ignoring self-initiated invitation echo")
            return
        }
        val incomingConfig = SignalingMapper.toIncomingCallConfig(
            eventData,
            currentUserId
        )
        if (incomingConfig == null) {
            Timber.w("Failed to parse incoming call config from signaling")
            return
        }

        val targetUserId = incomingConfig.targetUserId
        // Only 1-on-1 calls with a known target look up the friend profile. A failed lookup leaves
        // profile null, so the name keeps its parsed value.
        val resolvedConfig = if (
            incomingConfig.callType == CallType.SINGLE_VOICE &&
            targetUserId != null
        ) {
            val profile = runCatching {
                friendRepository.getUserProfileInfo(targetUserId)
            }.onFailure {
                Timber.w(it, "CHAT-4167: getUserProfileInfo failed, falling back to userID placeholder")
            }.getOrNull()
            // The name prefers a non-blank remark, then a non-blank nickname, then the parsed
            // name. For example, remark "" and nickname "Ann" give "Ann". The avatar always takes
            // the profile's faceURL, which is null when the lookup failed.
            incomingConfig.copy(
                targetName = profile?.remark?.takeIf { it.isNotBlank() }
                    ?: profile?.nickname?.takeIf { it.isNotBlank() }
                    ?: incomingConfig.targetName,
                targetAvatar = profile?.faceURL,
            )
        } else {
            incomingConfig
        }

        // Busy means the state manager reports an active call. In that case the new invitation is
        // rejected instead of ringing.
        val accepted = !isBusy()
        if (accepted) {
            try {
                CallForegroundService.start(context, resolvedConfig, false)
                Timber.d("CallForegroundService started for signaling incoming call")
            } catch (e: Exception) {
                Timber.e(e, "Failed to start CallForegroundService for signaling")
            }
        } else {
            Timber.w("Currently busy, auto-rejecting signaling invitation")
            try {
                // The reject uses the incoming invitation's json, so the current call's config is
                // left untouched.
                signalingRepository.reject(resolvedConfig.signalingInvitationJson, currentUserId)
            } catch (e: Exception) {
                Timber.e(e, "Failed to reject invitation while busy")
            }
        }
    }

    /**
     * The caller's side of an answered call. An unparsable payload is dropped. Otherwise it joins
     * the channel, and the Result is not used.
     */
    internal suspend fun handleInviteeAccepted(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingInviteeAccepted: $eventData")
        if (SignalingMapper.parseSignalingInfo(eventData) == null) {
            Timber.w("Failed to parse invitee accepted info")
            return
        }
        handleAcceptCallResponse()
    }

    internal suspend fun handleInviteeAcceptedByOtherDevice(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingAcceptedByOtherDevice: $eventData")
        // This device's own accept comes back as an other-device event. Without the flag,
        // acceptCall would end the call it had just answered.
        if (acceptInProgress) {
            Timber.d("Ignoring own accept echo (this device just accepted)")
            return
        }
        terminateCall(CallTerminationReason.ACCEPTED_ON_OTHER_DEVICE)
    }

    /**
     * Only a rejection for the current room with sessionType 1 ends the call as REMOTE_REFUSED.
     * Any other session type, or a payload that fails to parse, leaves the call running.
     */
    internal suspend fun handleInviteeRejected(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingInviteeRejected: $eventData")
        if (!isEventForCurrentRoom(eventData)) return
        val invitation = SignalingMapper.parseSignalingInfo(eventData)?.invitation
        if (invitation == null || invitation.sessionType != 1) return
        terminateCall(CallTerminationReason.REMOTE_REFUSED)
    }

    /**
     * Only logs, so this device keeps ringing after another device of the same user rejects.
     */
    internal suspend fun handleInviteeRejectedByOtherDevice(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingRejectedByOtherDevice: $eventData")
        Timber.d("Other device rejected, continuing to ring on this device (v3.0 behavior)")
    }

    /**
     * Passes no reason, so resolveTerminationReason picks it. For example, a cancel before connect
     * gives TIMEOUT and emits one termination event, while a cancel after connect gives
     * Ended(null).
     */
    internal suspend fun handleInvitationCancelled(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingCancelled: $eventData")
        if (!isEventForCurrentRoom(eventData)) return
        terminateCall(null)
    }

    /**
     * TIMEOUT is among the reasons emitted to terminationEvents, once per call.
     */
    internal suspend fun handleInvitationTimeout(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingTimeout: $eventData")
        if (!isEventForCurrentRoom(eventData)) return
        terminateCall(CallTerminationReason.TIMEOUT)
    }

    /**
     * Ends the call only when sessionType is 1. Any other session type is logged as a group
     * participant leaving, and the call goes on.
     */
    internal suspend fun handleHangUp(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingHangUp: $eventData")
        if (!isEventForCurrentRoom(eventData)) return
        val invitation = SignalingMapper.parseSignalingInfo(eventData)?.invitation
        if (invitation == null || invitation.sessionType != 1) {
            Timber.d("Group call: participant hung up, not terminating")
            return
        }
        terminateCall(CallTerminationReason.REMOTE_ENDED)
    }

    /**
     * Unlike handleHangUp, this ends the call for every session type.
     */
    internal suspend fun handleCallEnded(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingCallEnded: $eventData")
        if (!isEventForCurrentRoom(eventData)) return
        terminateCall(CallTerminationReason.REMOTE_ENDED)
    }

    /**
     * FORCE_ENDED ends the call but emits no termination event.
     */
    internal suspend fun handleForceEnd(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingForceEnd: $eventData")
        if (!isEventForCurrentRoom(eventData)) return
        terminateCall(CallTerminationReason.FORCE_ENDED)
    }

    /**
     * Does not end the call. It only triggers timeAlmostUpWarning through the state manager's
     * request events.
     */
    internal fun handleCallWillExpire(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingCallWillExpire: $eventData")
        if (!isEventForCurrentRoom(eventData)) return
        callStateManager.emitRequestEvent()
    }

    /**
     * Participant connect and disconnect signaling only log. Participant changes come from the
     * channel callbacks instead.
     */
    internal fun handleRoomParticipantConnected(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingParticipantConnected: $eventData")
    }

    internal fun handleRoomParticipantDisconnected(json: String?) {
        val eventData = json ?: return
        Timber.d("handleSignalingParticipantDisconnected: $eventData")
    }

    /**
     * Runs when the callee accepts. The caller joins the channel now, which matches initiateCall
     * skipping the join for 1-on-1 calls.
     */
    private suspend fun handleAcceptCallResponse(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            Timber.d("handleAcceptCallResponse")
            val config = currentCall.value
                ?: return@withContext Result.failure(IllegalStateException("無當前通話"))
            // A late or duplicate accept after the call left Outgoing is reported as success, so
            // it never triggers a second join.
            if (currentState.value !is CallState.Outgoing) {
                Timber.w("當前狀態不是 Outgoing，忽略 accept_call 事件 : ${currentState.value}")
                return@withContext Result.success(Unit)
            }
            val userId = CacheUtils.getUIDString()
            // The engine is initialized before every join. The channel name and token come from
            // the config that initiateCall stored.
            agoraManager.initializeEngine(context)
            agoraManager.joinChannel(
                channelName = config.roomID,
                token = config.token,
                userAccount = userId
            )
            // Connecting is set after the join request. Connected is set later by
            // onJoinChannelSuccess2.
            callStateManager.updateCallState(CallState.Connecting(config))
            Timber.d("收到對方接聽，開始連接 Agora")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "處理接聽回應失敗")
            callStateManager.updateCallState(CallState.Error(e.message ?: "未知錯誤", e))
            Result.failure(e)
        }
    }

    /**
     * Filters out terminal events from older rooms. It is lenient: a missing current room id or a
     * missing event room id both count as a match. Only two non-empty, different ids return false,
     * as with current "r1" and event "r2".
     */
    private fun isEventForCurrentRoom(eventData: String): Boolean {
        val currentRoomId = callStateManager.callConfig.value?.roomID
        if (currentRoomId.isNullOrEmpty()) return true
        val eventRoomId = SignalingMapper.parseSignalingInfo(eventData)
            ?.invitation?.roomID
        if (eventRoomId.isNullOrEmpty()) return true
        return (currentRoomId == eventRoomId).also { matches ->
            if (!matches) {
                Timber.w("Ignoring stale terminal event: eventRoomId=$eventRoomId != currentRoomId=$currentRoomId")
            }
        }
    }

    /**
     * Bridges channel events into call state. The object is registered once from init and stays
     * for the life of this repository.
     */
    private fun setupAgoraEventCallback() {
        agoraManager.setEventCallback(object : AgoraAudioManager.AgoraEventCallback {
            override fun onUserOffline2(uid: Int, reason: Int) {
                Timber.d("Remote user offline: uid=$uid, reason=$reason")
                // Channel uids are integers. The manager's cache maps them to app user ids, and
                // the result may be null for an unknown uid.
                val resolvedUserId = agoraManager.getCachedUserId(uid)

                // The participant is looked up before the 1-on-1 branch resets state, so the Left
                // event below still gets it.
                val participant = agoraManager.participants.value.find {
                    it.userId == resolvedUserId
                }

                val config = callStateManager.callConfig.value
                // In a 1-on-1 call, any other user going offline ends the call at once. This path
                // sends no signaling, emits no termination event and does not touch the connected
                // flag.
                if (config?.callType == CallType.SINGLE_VOICE) {
                    val myUserId = CacheUtils.getUID()
                    if (resolvedUserId != null && resolvedUserId != myUserId) {
                        Timber.d("Remote user left 1-on-1 call, ending call")
                        callStateManager.updateCallState(CallState.Ended(CallTerminationReason.REMOTE_ENDED))
                        callStateManager.resetAllStates()
                        agoraManager.leaveChannel()
                        cleanup()
                    }
                }

                // The Left event is launched after cleanup has run in the branch above.
                // cancelChildren therefore does not cancel it.
                if (participant != null && !participant.isLocalUser) {
                    scope.launch {
                        RemoteUserOfflineEmitter.emitLeft(this@CallRepositoryImpl, participant)
                    }
                }
            }

            override fun onUserJoined2(uid: Int, elapsed: Int) {
                Timber.d("Remote user joined: uid=$uid")
            }

            // This is the only place that sets connected. From here on, a null or REMOTE_ENDED
            // reason is no longer turned into TIMEOUT.
            override fun onJoinChannelSuccess2() {
                Timber.d("Agora channel joined, updating state to Connected")
                // The accept has finished, so later accepted-on-other-device events end the call
                // again.
                acceptInProgress = false
                val config = callStateManager.callConfig.value
                if (config != null) {
                    callStateManager.updateCallState(CallState.Connected(config))
                    connected = true
                    // Group calls also load member names and invitees once the join succeeds. That
                    // work is launched so the callback returns at once.
                    if (config.callType == CallType.GROUP_VOICE && config.groupId != null) {
                        scope.launch {
                            OnChannelJoined(this@CallRepositoryImpl, config)()
                        }
                    }
                } else {
                    Timber.w("Channel joined but no current call config")
                }
            }

            // Only group calls with a group id resolve the new participant's name and avatar. In a
            // 1-on-1 call this only logs.
            override fun onParticipantAdded(userId: Long) {
                Timber.d("Remote participant resolved: userId=$userId")
                val config = callStateManager.callConfig.value
                if (config?.callType == CallType.GROUP_VOICE && config.groupId != null) {
                    scope.launch {
                        OnRemoteParticipantResolved(this@CallRepositoryImpl, config, userId)()
                    }
                }
            }

            override fun onError2(err: Int) {
                Timber.e("Agora error: $err")

                // Only errors 101, 102, 109 and 110 move the call to Error. Every other code is
                // only logged.
                if (err == 101 || err == 102 || err == 109 || err == 110) {
                    val errorMessage = when (err) {
                        3 -> "引擎未就緒"
                        7 -> "引擎未初始化"
                        101 -> "無效的 App ID"
                        102 -> "無效的頻道名稱"
                        109 -> "通話 Token 已過期"
                        110 -> "無效的 Token"
                        else -> "通話發生錯誤 ($err)"
                    }
                    callStateManager.updateCallState(
                        CallState.Error(errorMessage, Exception("Agora error: $err"))
                    )
                }
            }

            // Only state 5 changes the call state, to Error. The other listed states only log, and
            // unlisted ones are ignored.
            override fun onConnectionStateChanged2(state: Int, reason: Int) {
                Timber.d("Agora connection changed: state=$state, reason=$reason")
                when (state) {
                    3 -> Timber.d("Agora connected")
                    5 -> {
                        Timber.e("Agora connection failed")
                        callStateManager.updateCallState(
                            CallState.Error("連接失敗", Exception("Agora connection failed"))
                        )
                    }
                    4 -> Timber.w("Agora reconnecting...")
                    2 -> Timber.d("Agora connecting...")
                    1 -> Timber.w("Agora connection disconnected")
                }
            }
        })
    }

    /**
     * Entry point for participant resolution. It uses the cache, or refreshes it when the user is
     * missing.
     */
    internal suspend fun handleRemoteParticipantResolved(groupId: Long, userId: Long) {
        handleUserJoined(groupId, userId)
    }

    private fun setupExpireCallback() {
        // The state manager's incoming listener is used as the call-expiry trigger. The work is
        // launched so the listener returns at once.
        callStateManager.setIncomingListener {
            Timber.w("通話已到期，執行自動結束")
            scope.launch {
                onExpireCallback()
            }
        }
    }

    private suspend fun onExpireCallback() {
        // callExpired is emitted before teardown, so observers hear of expiry before the config is
        // cleared. The call then ends with TIMEOUT, the same as an unanswered call.
        mutableCallExpired.tryEmit(Unit)
        val config = currentCall.value
        config?.let {
            if (it.signalingInvitationJson.isNotEmpty()) {
                try {
                    val userId = CacheUtils.getUIDString()
                    signalingRepository.cancel(it.signalingInvitationJson, userId)
                } catch (e: Exception) {
                    Timber.e(e, "signalingCancel on expire failed")
                }
            }
        }
        callStateManager.updateCallState(CallState.Ended(CallTerminationReason.TIMEOUT))
        callStateManager.resetAllStates()
        agoraManager.leaveChannel()
        cleanup()
    }

    // Concurrent callers for the same group share one in-flight query
    private suspend fun fetchAndCacheGroupInfo(groupId: Long, forceRefresh: Boolean = false): ResponseGroupInfo {
        // A forced refresh skips the cache read. It still joins a fetch that is already running,
        // and then returns whatever that fetch cached.
        if (!forceRefresh) {
            groupInfoCache[groupId]?.let {
                Timber.d("Using cached group info for groupId=$groupId")
                return it
            }
        }

        // The job is created LAZY so that it does nothing until this caller wins the putIfAbsent
        // below.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                val groupInfo = groupListRepository.getGroupDetail(groupId)
                groupInfoCache[groupId] = groupInfo
                groupInfoUpdates.emit(groupId)
                Timber.d("Cached group info for groupId=$groupId with ${groupInfo.members?.size ?: 0} members")
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch group info for groupId=$groupId")
            } finally {
                groupInfoQueryJobs.remove(groupId)
            }
        }
        // putIfAbsent returns null only to the first caller for that group id. That caller starts
        // its own job by joining it. A failed fetch leaves no cache entry, so the caller gets
        // IllegalStateException.
        val runningJob = groupInfoQueryJobs.putIfAbsent(groupId, job)
        if (runningJob == null) {
            job.join()
            return groupInfoCache[groupId]
                ?: throw IllegalStateException("Failed to cache group info")
        }

        // The losing caller's lazy job never started, so cancelling it has no side effects. The
        // caller then waits on the winner, which may also fail and throw here.
        job.cancel()
        Timber.d("Group info query already in progress for groupId=$groupId, waiting...")
        runningJob.join()
        return groupInfoCache[groupId]
            ?: throw IllegalStateException("Cache should exist after query")
    }

    /**
     * Adds the call's invitees as INVITED entries with a timeout each. The local user is skipped,
     * and on any failure it logs and returns.
     */
    private suspend fun initializeInvitedParticipants(groupId: Long, inviteeUserIds: List<Long>) {
        try {
            val currentUserId = CacheUtils.getUID()
            val participantsToAdd = inviteeUserIds.filter { it != currentUserId }

            if (participantsToAdd.isEmpty()) {
                Timber.d("沒有需要邀請的成員（除了本地用戶）")
                return
            }

            // Reads the group detail directly rather than through fetchAndCacheGroupInfo, so this
            // path neither reads nor fills the cache.
            val groupInfo = try {
                groupListRepository.getGroupDetail(groupId)
            } catch (e: Exception) {
                Timber.e(e, "無法獲取群組信息")
                return
            }

            // Invitees are kept only when the group detail succeeded and lists them as members.
            // Others are silently dropped, and a blank display name becomes "User <id>".
            if (groupInfo.isSuccess && groupInfo.members != null) {
                val memberMap = groupInfo.members?.associateBy { it.userId } ?: emptyMap()
                val now = System.currentTimeMillis()
                val participants = participantsToAdd.mapNotNull { userId ->
                    memberMap[userId]?.let { member ->
                        CallParticipant(
                            userId,
                            member.displayName.takeIf { it.isNotBlank() } ?: "User $userId",
                            member.userHeadImg,
                            false,
                            false,
                            false,
                            participantStatus = ParticipantStatus.INVITED,
                            invitedAt = now,
                        )
                    }
                }
                agoraManager.addInvitedParticipants(participants)
                // Every invitee added here gets its own timer, which removes them later if they
                // never join.
                participants.forEach { startInviteTimeout(it.userId) }
                Timber.d("初始化了 ${participants.size} 個被邀請成員")
            }
        } catch (e: Exception) {
            Timber.e(e, "初始化被邀請成員列表失敗")
        }
    }

    /**
     * Like initializeInvitedParticipants, but for users invited mid-call. Users already in the
     * participant list are skipped. For example, current [5, 6] and invite [6, 7] add only 7, and
     * only if 7 is a group member.
     */
    private suspend fun addInvitedParticipantsToCall(participantIds: List<Long>, groupId: Long) {
        val groupInfo = try {
            groupListRepository.getGroupDetail(groupId)
        } catch (e: Exception) {
            Timber.e(e, "無法獲取群組信息")
            return
        }

        try {
            if (groupInfo.isSuccess && groupInfo.members != null) {
                val memberMap = groupInfo.members?.associateBy { it.userId } ?: emptyMap()
                val now = System.currentTimeMillis()
                val currentParticipantIds = agoraManager.participants.value.map { it.userId }
                val newParticipantIds = participantIds.filter { it !in currentParticipantIds }
                val participants = newParticipantIds.mapNotNull { userId ->
                    memberMap[userId]?.let { member ->
                        CallParticipant(
                            userId,
                            member.displayName.takeIf { it.isNotBlank() } ?: "User $userId",
                            member.userHeadImg,
                            false,
                            false,
                            false,
                            participantStatus = ParticipantStatus.INVITED,
                            invitedAt = now,
                        )
                    }
                }
                agoraManager.addInvitedParticipants(participants)
                participants.forEach { startInviteTimeout(it.userId) }
                Timber.d("添加了 ${participants.size} 個被邀請成員")
            }
        } catch (e: Exception) {
            Timber.e(e, "添加被邀請成員失敗")
        }
    }

    /**
     * Fills in a joined user's name and avatar from the cache. When the group is not cached, or
     * the user is missing from it, the group is fetched again with forceRefresh.
     */
    private suspend fun handleUserJoined(groupId: Long, userId: Long) {
        try {
            Timber.d("Handling user $userId joined, checking cache")

            if (groupInfoCache.containsKey(groupId)) {
                val cachedGroupInfo = groupInfoCache[groupId]
                val member = cachedGroupInfo?.members?.find { it.userId == userId }
                if (member != null) {
                    Timber.d("Cache hit for user $userId: ${member.displayName}")
                    agoraManager.updateParticipantInfo(
                        userId = userId,
                        userName = member.displayName ?: "User $userId",
                        avatarUrl = member.userHeadImg
                    )

                    // A ParticipantJoined event is sent only after the info update, so collectors
                    // see the resolved name.
                    emitParticipantJoinedEvent(userId)
                } else {
                    Timber.d("Cache hit but user $userId not found in members, refreshing cache")
                    updateSingleParticipantInfoWithRefresh(groupId, userId)
                }
            } else {
                Timber.d("Cache miss for groupId=$groupId, fetching from API")
                updateSingleParticipantInfoWithRefresh(groupId, userId)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle user joined: userId=$userId")
        }
    }

    /**
     * Runs after a group channel join. Member names are loaded and cached first, then the config's
     * invitees are added as INVITED.
     */
    internal suspend fun handleChannelJoined(groupId: Long) {
        try {
            Timber.d("Channel joined, updating group participants info")
            updateGroupParticipantsInfo(groupId)

            val inviteeUserIds = currentCall.value?.invitedUserIds.orEmpty()
            if (inviteeUserIds.isNotEmpty()) {
                initializeInvitedParticipants(groupId, inviteeUserIds)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle channel joined")
        }
    }

    /**
     * Applies every cached or fetched group member's name and avatar to the channel manager, using
     * "User <id>" when the name is null. A failed fetch is logged and skipped.
     */
    private suspend fun updateGroupParticipantsInfo(groupId: Long) {
        try {
            Timber.d("Updating group participants info for groupId=$groupId")
            val groupInfo = fetchAndCacheGroupInfo(groupId)

            val members = groupInfo.members ?: emptyList()
            members.forEach { member ->
                agoraManager.updateParticipantInfo(
                    userId = member.userId,
                    userName = member.displayName ?: "User ${member.userId}",
                    avatarUrl = member.userHeadImg
                )
            }
            Timber.d("Updated ${members.size} participants info from initial query")
        } catch (e: Exception) {
            Timber.e(e, "Failed to update group participants info")
        }
    }

    /**
     * Always refetches the group, so a member who joined the group after the cache was filled can
     * be found.
     */
    private suspend fun updateSingleParticipantInfoWithRefresh(groupId: Long, userId: Long) {
        try {
            val groupInfo = fetchAndCacheGroupInfo(groupId, forceRefresh = true)
            val member = groupInfo.members?.find { it.userId == userId }
            if (member != null) {
                agoraManager.updateParticipantInfo(
                    userId = userId,
                    userName = member.displayName ?: "User $userId",
                    avatarUrl = member.userHeadImg
                )
                Timber.d("Updated user $userId from refreshed cache: ${member.displayName}")
                emitParticipantJoinedEvent(userId)
            } else {
                Timber.w("User $userId not found in group members after refresh")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to update participant info with refresh: userId=$userId")
        }
    }

    /**
     * Rejects the ringing invitation when there is one, then tears down locally. No Ended state or
     * termination event is produced. Teardown runs even when the reject throws.
     */
    override suspend fun declineCall(deviceId: String?): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val config = currentCall.value
            val userId = CacheUtils.getUIDString()
            Timber.d("declineCall: sessionId=${config?.sessionId}, deviceId=$deviceId")

            if (config != null && config.signalingInvitationJson.isNotEmpty()) {
                signalingRepository.reject(config.signalingInvitationJson, userId)
            }

            callStateManager.resetAllStates()
            agoraManager.leaveChannel()
            cleanup()

            Timber.d("通話拒絕成功")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "拒絕通話失敗")
            callStateManager.resetAllStates()
            agoraManager.leaveChannel()
            cleanup()
            Result.failure(e)
        }
    }

    /**
     * Reflects only the state manager's flag. handleNewInvitation uses it to auto-reject a second
     * invitation.
     */
    override fun isBusy(): Boolean {
        return callStateManager.isCallActive
    }

    /**
     * Only works during a group voice call that has a group id. Otherwise it returns quietly.
     */
    override suspend fun inviteUsersToGroupCall(userIds: List<Long>) {
        val config = callStateManager.callConfig.value
        if (config == null || config.callType != CallType.GROUP_VOICE) {
            Timber.w("當前不在群組通話中，無法邀請成員")
            return
        }

        val groupId = config.groupId ?: return

        try {
            val userId = CacheUtils.getUIDString()
            val inviteeUserIds = userIds.map { it.toString() }

            signalingRepository.inviteInGroup(
                inviterUserID = userId,
                groupID = groupId.toString(),
                inviteeUserIDs = inviteeUserIds,
                mediaType = "audio"
            )

            Timber.d("成功邀請 ${userIds.size} 位成員 via signalingInviteInGroup")

            // Ids are added to the set only after the invite request returns without throwing.
            invitedUserIds.value = invitedUserIds.value + userIds

            addInvitedParticipantsToCall(userIds, groupId)
        } catch (e: Exception) {
            Timber.e(e, "邀請成員時發生異常")
        }
    }

    /**
     * Starts an outgoing call. It stores the config, sends the invitation, stores the enriched
     * config and starts the outgoing timer. Group calls also join the channel and load member info
     * at once.
     */
    override suspend fun initiateCall(config: CallConfig): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val currentUserId = CacheUtils.getUIDString()
            Timber.d("initiateCall: target=${config.targetName}, type=${config.callType}")
            // Both flags are cleared per call, so a new call starts unconnected and may emit one
            // termination event.
            connected = false
            terminationEmitted = false

            // The config is stored before signaling, so it is already visible when the invitation
            // goes out.
            callStateManager.updateCallConfig(config)

            val inviteeUserIds = config.invitedUserIds.map { it.toString() }
            // The server certificate comes from the real invite call. The request is rebuilt
            // locally with the same arguments so it can be stored and resent later.
            val (certificate, request) = if (config.callType == CallType.GROUP_VOICE) {
                signalingRepository.inviteInGroup(currentUserId, config.groupId.toString(), inviteeUserIds) to
                    SignalingMapper.buildInviteInGroupReq(currentUserId, config.groupId.toString(), inviteeUserIds)
            } else {
                signalingRepository.invite(currentUserId, config.targetUserId.toString()) to
                    SignalingMapper.buildInviteReq(currentUserId, config.targetUserId.toString())
            }

            // The request sent, with the room the server gave it: cancel, hang-up and timeout send
            // it back. Without a certificate the json is empty, and they skip their signaling calls.
            val signalingInfo = certificate?.let { cert ->
                SignalingMapper.parseSignalingInfo(request)?.apply { invitation?.roomID = cert.roomID }
            }
            val invitationInfo = signalingInfo?.invitation
            // Gson serializes the patched invitation info. That json is what cancel, hungUp and
            // forceEnd send back later.
            val signalingJson = signalingInfo?.let { Gson().toJson(it) } ?: ""

            // The certificate's token and room override the caller's values. Without a
            // certificate, the original token and roomID are kept.
            val updatedConfig = config.copy(
                signalingInvitationJson = signalingJson,
                token = certificate?.token ?: config.token,
                roomID = invitationInfo?.roomID ?: config.roomID
            )
            callStateManager.updateCallConfig(updatedConfig)

            // The config with the invitation json is stored before the outgoing timer starts, so
            // onCallTimeout can cancel that invitation.
            callStateManager.initializeOutgoingCall(updatedConfig)

            // A 1-on-1 caller joins the channel once the callee accepts.
            if (updatedConfig.callType != CallType.SINGLE_VOICE) {
                // Group calls join immediately, so the caller is in the channel before anyone
                // answers.
                agoraManager.initializeEngine(context)
                agoraManager.joinChannel(
                    channelName = updatedConfig.roomID,
                    token = updatedConfig.token,
                    userAccount = currentUserId
                )
            }

            // Loads and caches member names so participants show names as they join.
            val groupId = updatedConfig.groupId
            if (updatedConfig.callType == CallType.GROUP_VOICE && groupId != null) {
                updateGroupParticipantsInfo(groupId)
            }

            Timber.d("通話發起成功")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "發起通話失敗")
            callStateManager.updateCallState(CallState.Error(e.message ?: "未知錯誤", e))
            Result.failure(e)
        }
    }

    /**
     * Shows an incoming call given as a ready config. It stores the config, sets IncomingCall and
     * starts the foreground service. Failures are returned without any state change.
     */
    override suspend fun handleIncomingCall(config: CallConfig): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            Timber.d("handleIncomingCall: ${config.targetName}")
            callStateManager.updateCallConfig(config)

            callStateManager.updateCallState(CallState.IncomingCall(config))

            CallForegroundService.start(context, config, false)

            Timber.d("收到通話成功")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "處理來電失敗")
            Result.failure(e)
        }
    }

    /**
     * Passive termination for remote or system events. It sends no signaling, resolves the final
     * reason and emits at most one termination event. It then tears down in the same order whether
     * or not the teardown throws.
     */
    override suspend fun terminateCall(localReason: CallTerminationReason?): Result<Unit> =
        withContext(Dispatchers.IO) {
            val reason = resolveTerminationReason(localReason)

            // Emission happens before teardown and is recorded in terminationEmitted. A second
            // terminateCall for the same call, for example a timeout after a cancel, emits
            // nothing.
            if (reason != null && shouldEmitTerminationEvent(reason) && !terminationEmitted) {
                mutableTerminationEvents.tryEmit(reason)
                terminationEmitted = true
            }

            try {
                Timber.d("terminateCall: 被動關閉通話，原因=${localReason}，不調用 API")

                // Clearing the flag here lets the next accept-on-other-device event end a later
                // call.
                acceptInProgress = false
                agoraManager.leaveChannel()
                callStateManager.updateCallState(CallState.Ended(reason))
                callStateManager.resetAllStates()
                cleanup()

                Timber.d("通話已終止（被動關閉），原因=${reason}")
                Result.success(Unit)
            } catch (e: Exception) {
                Timber.e(e, "終止通話失敗")
                agoraManager.leaveChannel()
                callStateManager.updateCallState(CallState.Ended(reason))
                callStateManager.resetAllStates()
                cleanup()
                Result.failure(e)
            }
        }

    /**
     * Answers the current incoming call. It accepts through signaling, takes the returned token
     * and room, and joins the channel. Connected follows from the join callback.
     */
    override suspend fun acceptCall(sessionId: Long): Result<Unit> = withContext(Dispatchers.IO) {
        // Set before the accept request, so the server's accepted echo is already ignored when it
        // arrives.
        acceptInProgress = true
        try {
            Timber.d("acceptCall: sessionId=$sessionId")
            connected = false
            terminationEmitted = false
            val config = currentCall.value ?: run {
                acceptInProgress = false
                return@withContext Result.failure(IllegalStateException("無當前通話"))
            }
            val userId = CacheUtils.getUIDString()

            // A null certificate keeps the config's own token and roomID.
            val certificate = signalingRepository.accept(config.signalingInvitationJson, userId)

            val token = certificate?.token ?: config.token
            val roomId = certificate?.roomID ?: config.roomID

            val updatedConfig = config.copy(
                token = token,
                roomID = roomId
            )
            callStateManager.updateCallConfig(updatedConfig)

            agoraManager.initializeEngine(context)
            agoraManager.joinChannel(
                channelName = updatedConfig.roomID,
                token = updatedConfig.token,
                userAccount = userId
            )

            // The state is Connecting until onJoinChannelSuccess2 runs. A failure at any earlier
            // step sets Error and clears acceptInProgress.
            callStateManager.updateCallState(CallState.Connecting(updatedConfig))

            Timber.d("通話接聽成功")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "接聽通話失敗")
            acceptInProgress = false
            callStateManager.updateCallState(CallState.Error(e.message ?: "未知錯誤", e))
            Result.failure(e)
        }
    }

    /**
     * Local hang-up of a live call. It sends hungUp when an invitation json exists, ignores that
     * call's failure, and always tears down with Ended carrying no reason.
     */
    override suspend fun endCall(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val config = currentCall.value
            Timber.d("endCall: sessionId=${config?.sessionId}")

            // A failed hang-up signal is logged only, so the local teardown below still runs.
            if (config != null && config.signalingInvitationJson.isNotEmpty()) {
                try {
                    val userId = CacheUtils.getUIDString()
                    signalingRepository.hungUp(config.signalingInvitationJson, userId)
                } catch (e: Exception) {
                    Timber.e(e, "signalingHungUp 失敗")
                }
            }

            agoraManager.leaveChannel()
            callStateManager.updateCallState(CallState.Ended())
            callStateManager.resetAllStates()
            cleanup()

            Timber.d("通話已結束")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "結束通話失敗")
            agoraManager.leaveChannel()
            callStateManager.updateCallState(CallState.Ended())
            callStateManager.resetAllStates()
            cleanup()
            Result.failure(e)
        }
    }

    /**
     * Withdraws an outgoing invitation with cancel, then tears down exactly as endCall does.
     */
    override suspend fun cancelCall(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val config = currentCall.value
            Timber.d("cancelCall: sessionId=${config?.sessionId}")

            if (config != null && config.signalingInvitationJson.isNotEmpty()) {
                try {
                    val userId = CacheUtils.getUIDString()
                    signalingRepository.cancel(config.signalingInvitationJson, userId)
                } catch (e: Exception) {
                    Timber.e(e, "signalingCancel 失敗")
                }
            }

            agoraManager.leaveChannel()
            callStateManager.updateCallState(CallState.Ended())
            callStateManager.resetAllStates()
            cleanup()

            Timber.d("通話已取消")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "取消通話失敗")
            agoraManager.leaveChannel()
            callStateManager.updateCallState(CallState.Ended())
            callStateManager.resetAllStates()
            cleanup()
            Result.failure(e)
        }
    }

    /**
     * Sends forceEnd instead of hungUp. The local teardown is the same as endCall's.
     */
    override suspend fun forceEndCall(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val config = currentCall.value
            Timber.d("forceEndCall")

            if (config != null && config.signalingInvitationJson.isNotEmpty()) {
                try {
                    val userId = CacheUtils.getUIDString()
                    signalingRepository.forceEnd(config.signalingInvitationJson, userId)
                } catch (e: Exception) {
                    Timber.e(e, "signalingForceEnd 失敗")
                }
            }

            agoraManager.leaveChannel()
            callStateManager.updateCallState(CallState.Ended())
            callStateManager.resetAllStates()
            cleanup()

            Timber.d("通話已強制結束")
            Result.success(Unit)
        } catch (e: Exception) {
            Timber.e(e, "強制結束通話失敗")
            agoraManager.leaveChannel()
            callStateManager.updateCallState(CallState.Ended())
            callStateManager.resetAllStates()
            cleanup()
            Result.failure(e)
        }
    }

    /**
     * Checks that the group call's room still exists. A non-group call or an empty roomID reports
     * true without asking the server.
     */
    override suspend fun checkChannelExist(): Result<Boolean> {
        try {
            val config = currentCall.value
            if (config?.callType != CallType.GROUP_VOICE) {
                Timber.d("不是群組通話，跳過房間檢查")
                return Result.success(true)
            }
            val roomId = config.roomID
            if (roomId.isEmpty()) {
                Timber.w("roomID 為空，無法檢查房間")
                return Result.success(true)
            }
            Timber.d("檢查群組通話房間是否存在: $roomId")
            val groupId = config.groupId?.toString() ?: ""

            val exists = try {
                val certificate = signalingRepository.getRoomByGroupID(groupId)
                // A room exists when the lookup by group id returns a non-empty roomID. The
                // returned id is not compared with the config's roomID.
                val found = !certificate?.roomID.isNullOrEmpty()
                Timber.d("房間檢查結果: exists=$found, roomID=${certificate?.roomID}")
                found
            } catch (e: Exception) {
                Timber.e(e, "signalingGetRoomByGroupID 失敗")
                // A failed lookup counts as the room being gone, giving success(false), not a
                // failure.
                false
            }

            if (!exists) {
                Timber.w("房間已不存在: $roomId")
            }
            return Result.success(exists)
        } catch (e: Exception) {
            Timber.e(e, "檢查房間異常")
            return Result.failure(e)
        }
    }

    /**
     * The channel manager's returned value is stored in the state manager, so isMuted follows the
     * actual channel state.
     */
    override suspend fun toggleMute() = withContext(Dispatchers.IO) {
        val muted = agoraManager.toggleMute()
        callStateManager.updateMuted(muted)
    }

    /**
     * Same pattern as toggleMute, but for the speaker route.
     */
    override suspend fun toggleSpeaker() = withContext(Dispatchers.IO) {
        val speakerOn = agoraManager.toggleSpeaker()
        callStateManager.updateSpeakerOn(speakerOn)
    }

    /**
     * A null group id gives null without reading the cache.
     */
    override fun getCachedGroupInfo(groupId: Long?): ResponseGroupInfo? {
        return groupId?.let { groupInfoCache[it] }
    }

    /**
     * Emits the cached value first, then re-reads the cache on each update for this group id.
     * filterNotNull hides a missing entry, and distinctUntilChanged drops equal repeats. The flow
     * does not complete by itself.
     */
    override fun observeGroupInfo(groupId: Long): Flow<ResponseGroupInfo> = flow<ResponseGroupInfo?> {
        val initial = groupInfoCache[groupId]
        emit(initial)
        Timber.d("observeGroupInfo($groupId): initial value = ${initial != null}")

        groupInfoUpdates
            .filter { it == groupId }
            .collect {
                emit(groupInfoCache[groupId])
            }
    }.filterNotNull().distinctUntilChanged()

    /**
     * Holds up to ten unread events, so emit in emitParticipantJoinedEvent suspends only when a
     * slow collector lets ten pile up.
     */
    internal val mutableParticipantEvents =
        MutableSharedFlow<CallParticipantEvent>(extraBufferCapacity = 10)
    override val participantEvents: Flow<CallParticipantEvent> = mutableParticipantEvents.asSharedFlow()

    // Drops an invited user who is still only invited after the timeout
    private fun startInviteTimeout(userId: Long) {
        // A repeated invite for the same user restarts the 120-second countdown instead of running
        // two timers.
        inviteTimeoutJobs[userId]?.cancel()
        inviteTimeoutJobs[userId] = scope.launch {
            delay(inviteTimeoutMillis)
            // A user who joined in the meantime no longer has INVITED status and is kept.
            val isStillInvited = agoraManager.participants.value.any {
                it.userId == userId && it.participantStatus == ParticipantStatus.INVITED
            }
            if (isStillInvited) {
                Timber.d("用戶 $userId 邀請超時（120秒），從列表移除")
                agoraManager.removeParticipant(userId)
                invitedUserIds.value = invitedUserIds.value - userId
            }
            // The timer removes its own map entry whether or not it removed the user.
            inviteTimeoutJobs.remove(userId)
        }
    }

    /**
     * Emits asynchronously after the info update. A user missing from the list, or the local user,
     * is skipped.
     */
    private fun emitParticipantJoinedEvent(userId: Long) {
        scope.launch {
            val participant = agoraManager.participants.value
                .find { it.userId == userId }
            if (participant != null && !participant.isLocalUser) {
                mutableParticipantEvents.emit(
                    CallParticipantEvent.ParticipantJoined(participant)
                )
                Timber.d("Participant joined event emitted: ${participant.userName}")
            }
        }
    }

    /**
     * Clears all per-call data: invite timers, the invited set, the group cache and pending
     * fetches. Every ending path calls it after resetAllStates.
     */
    override fun cleanup() {
        inviteTimeoutJobs.values.forEach { it.cancel() }
        inviteTimeoutJobs.clear()
        invitedUserIds.value = emptySet()
        groupInfoCache.clear()
        groupInfoQueryJobs.values.forEach { it.cancel() }
        groupInfoQueryJobs.clear()
        // Cancels every coroutine in the scope, including the signaling collector. That is why the
        // subscription is rebuilt right after.
        scope.coroutineContext.cancelChildren()

        // Without this line, no further signaling events would be handled after the first call
        // ends.
        setupSignalingEventSubscription()
        Timber.d("CallRepository cleaned up (including group info cache)")
    }
}
