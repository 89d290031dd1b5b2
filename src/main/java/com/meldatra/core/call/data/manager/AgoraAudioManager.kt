/*
 * Wraps a single Agora RtcEngine for a voice call and keeps a StateFlow list of call participants
 * in step with the engine's callbacks. The engine is created with initializeEngine, used through
 * joinChannel and leaveChannel, and its events arrive in rtcHandler. Most handlers hop onto the
 * coroutine scope and then update the uid-to-userId map, the set of pending uids and the
 * participant list. Remote users are keyed by the numeric userAccount they joined with, so a
 * remote user appears only once that account text can be read. The public methods touch the same
 * state directly, so callers should stay on the scope's dispatcher.
 */
package com.meldatra.core.call.data.manager

import android.content.Context
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.NetworkQuality
import com.meldatra.core.call.domain.model.ParticipantStatus
import com.meldatra.core.utils.CacheUtils
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.UserInfo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Agora 音频引擎封装
 *
 * 封装 Agora RtcEngine 生命周期管理、音频流控制和参与者状态维护。
 *
 * 关键设计：
 * 1. 使用 rtcHandler 回调更新 _participants StateFlow
 * 2. uid 解析：Agora 分配的 uid 与业务 userId 是不同数字空间
 */
class AgoraAudioManager(
    private val context: Context,
    private val agoraAppId: String,
    dispatcher: CoroutineDispatcher = Dispatchers.Main
) {
    /**
     * Null until initializeEngine succeeds; every engine call uses ?. so toggles made before that
     * only change the tracked flags.
     */
    private var rtcEngine: RtcEngine? = null
    private var isInitialized = false

    // region 内部状态
    private var channelName: String? = null
    /**
     * Zero both before joining and after leaveChannel.
     */
    private var localAgoraUid: Int = 0  // Agora 分配的本地 uid
    /**
     * Tracked desired states that outlive the engine call, so onJoinChannelSuccess can re-apply
     * them after joining; leaveChannel resets both to false.
     */
    private var speakerOn: Boolean = false
    private var muted: Boolean = false
    // endregion

    // region 协程
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    // endregion

    // region 参与者数据
    private val _participants = MutableStateFlow<List<CallParticipant>>(emptyList())
    // endregion

    // region uid 映射
    /** Agora uid → 业务userId 映射 */
    private val uidToUserId = mutableMapOf<Int, Long>()
    /** 待解析的远程用户 uid 集合 */
    private val pendingUids = mutableSetOf<Int>()
    // endregion

    // region 事件回调
    interface AgoraEventCallback {
        fun onJoinChannelSuccess2()
        fun onUserJoined2(uid: Int, elapsed: Int)
        fun onUserOffline2(uid: Int, reason: Int)
        fun onError2(code: Int)
        // Has an empty default body, so implementers may leave it out; this call and onError2 are
        // made straight from the engine thread, not through the scope.
        fun onConnectionStateChanged2(state: Int, reason: Int) {}
        // Unlike the hooks above, which receive raw Agora uids, this receives a business userId,
        // and only resolveRemoteUser calls it.
        fun onParticipantAdded(userId: Long)
    }

    /**
     * Holds one listener at a time; a new call to setEventCallback replaces it, and null detaches
     * it.
     */
    private var eventCallback: AgoraEventCallback? = null

    fun setEventCallback(callback: AgoraEventCallback?) {
        this.eventCallback = callback
        Timber.d("Agora event callback set: ${callback != null}")
    }
    // endregion

    // region Agora 引擎事件处理
    private val rtcHandler = object : IRtcEngineEventHandler() {

        override fun onError(err: Int) {
            Timber.e("Agora onError: $err")
            eventCallback?.onError2(err)
        }

        // The body runs in the scope so that the map and list writes happen on the same dispatcher
        // as the other handlers.
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            Timber.d("Agora onJoinChannelSuccess: channel=$channel, uid=$uid, elapsed=$elapsed")
            scope.launch {
                this@AgoraAudioManager.channelName = channel
                this@AgoraAudioManager.localAgoraUid = uid
                // The local uid is mapped to the cached userId, so later volume and quality events
                // for this uid resolve to the local participant.
                val myUid = CacheUtils.getUID()
                uidToUserId[uid] = myUid
                addLocalParticipant(myUid)
                // 加入频道后重新应用音频配置
                rtcEngine?.setEnableSpeakerphone(speakerOn)
                // Speaker and mute may have been toggled before the join finished; applying the
                // tracked flags here brings the engine back in line with them.
                rtcEngine?.muteLocalAudioStream(muted)
                eventCallback?.onJoinChannelSuccess2()
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            Timber.d("Agora onUserJoined: uid=$uid, elapsed=$elapsed")
            scope.launch {
                // The account lookup can fail while the remote user's info has not yet reached
                // this client; the uid then waits in pendingUids until onUserInfoUpdated supplies
                // the account. An account that is not a number also leaves the uid pending.
                val userInfo = UserInfo()
                val getUserInfoResult = rtcEngine?.getUserInfoByUid(uid, userInfo)
                val userId = userInfo.userAccount?.toLongOrNull()
                if (getUserInfoResult == 0 && userId != null) {
                    uidToUserId[uid] = userId
                    resolveRemoteUser(uid, userId)
                } else {
                    pendingUids.add(uid)
                }
                eventCallback?.onUserJoined2(uid, elapsed)
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            Timber.d("Agora onUserOffline: uid=$uid, reason=$reason")
            scope.launch {
                eventCallback?.onUserOffline2(uid, reason)
                // If no mapping exists, the fallback filter removes any entry whose userId equals
                // the raw uid value. A pending uid is dropped in both branches.
                val userId = getCachedUserId(uid)
                if (userId != null) {
                    removeParticipant(userId)
                    uidToUserId.remove(uid)
                } else {
                    // 未找到映射时按 uid 直接移除
                    _participants.value = _participants.value.filter {
                        it.userId != uid.toLong()
                    }
                }
                pendingUids.remove(uid)
            }
        }

        // One coroutine per reported speaker. Remote uids without a mapping are skipped. A volume
        // of 6 marks the user as speaking, while a volume of 5 clears the flag.
        override fun onAudioVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
            // uid 为 0 表示本地用户
            speakers?.forEach { info ->
                scope.launch {
                    val userId = if (info.uid == 0) CacheUtils.getUID() else getUserIdForUid(info.uid) ?: return@launch
                    updateAudioVolume(userId, info.volume)
                    updateSpeaking(userId, info.volume > 5)
                }
            }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            scope.launch {
                // Only the receive quality is used. For example, rxQuality 3 becomes POOR, and 0
                // or any value above 6 becomes UNKNOWN.
                val quality = when (rxQuality) {
                    1 -> NetworkQuality.EXCELLENT
                    2 -> NetworkQuality.GOOD
                    3 -> NetworkQuality.POOR
                    4 -> NetworkQuality.BAD
                    5 -> NetworkQuality.VERY_BAD
                    6 -> NetworkQuality.DOWN
                    else -> NetworkQuality.UNKNOWN
                }
                val userId = if (uid == 0) CacheUtils.getUID() else getUserIdForUid(uid) ?: return@launch
                updateNetworkQuality(userId, quality)
            }
        }

        // Runs before any coroutine hop; only the map write is moved into the scope. A non-numeric
        // account is ignored.
        override fun onLocalUserRegistered(uid: Int, userAccount: String?) {
            // 本地用户注册成功，建立 uid→userId 映射
            if (userAccount == null) return
            val userId = userAccount.toLongOrNull()
            if (userId != null) {
                scope.launch { uidToUserId[uid] = userId }
            }
        }

        override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?) {
            // 远程用户注册成功，延迟解析并检查 pendingUids
            if (userInfo == null || userInfo.userAccount == null) return
            // The mapping is stored even when the uid is not pending. resolvePendingUid then adds
            // or connects the participant only if onUserJoined had deferred it.
            val userId = userInfo.userAccount.toLongOrNull()
            if (userId != null) {
                scope.launch {
                    uidToUserId[uid] = userId
                    // 检查 pending 映射
                    resolvePendingUid(uid, userId)
                }
            }
        }

        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            // 远程音频状态变化
            Timber.d("Agora onRemoteAudioStateChanged: uid=$uid, state=$state, reason=$reason")
            scope.launch {
                // State 0 is treated as muted, and every other state as unmuted. Events for uids
                // that are not yet mapped are lost and are not replayed once the uid resolves.
                val isMuted = state == 0
                // 尝试将 uid 转换为 userId 查找映射
                val userId = getUserIdForUid(uid)
                if (userId != null) setUserMuted(userId, isMuted)
            }
        }

        override fun onAudioRouteChanged(routing: Int) {
            // 仅日志记录
            Timber.d("Agora onAudioRouteChanged: routing=$routing")
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            Timber.d("Agora onConnectionStateChanged: state=$state, reason=$reason")
            eventCallback?.onConnectionStateChanged2(state, reason)
        }
    }
    // endregion

    // region 公开方法

    /**
     * 初始化 Agora 引擎
     */
    fun initializeEngine(context: Context) {
        // A second call returns early. isInitialized becomes true only after every setup step has
        // succeeded, so a failure leaves the flag false and rethrows the exception to the caller.
        Timber.d("Initializing Agora engine isInitialized:$isInitialized")
        if (isInitialized) {
            Timber.d("Agora engine already initialized")
            return
        }

        try {
            val config = RtcEngineConfig().apply {
                mContext = context
                mAppId = agoraAppId
                mEventHandler = rtcHandler
            }

            // rtcHandler is registered through the config, so every callback above is bound to
            // this engine.
            rtcEngine = RtcEngine.create(config)

            // 配置语音模式
            rtcEngine?.apply {
                enableAudio()
                // 默认音频属性与默认场景
                setAudioProfile(0, 0)
                // Turns on the periodic callbacks that feed onAudioVolumeIndication and therefore
                // the speaking and volume fields.
                enableAudioVolumeIndication(200, 3, true) // 200ms 间隔，平滑系数 3
                disableVideo() // 纯语音房不发送视频流
                // 默认听筒
                setDefaultAudioRoutetoSpeakerphone(false)
                setEnableSpeakerphone(speakerOn)
            }

            isInitialized = true
            Timber.d("Agora engine initialized successfully")
        } catch (e: Exception) {
            Timber.e(e, "Failed to initialize Agora engine")
            throw e
        }
    }

    /**
     * 加入频道
     */
    fun joinChannel(token: String, channelName: String, userAccount: String) {
        // Throws IllegalStateException if initializeEngine has not succeeded. Remote peers parse
        // userAccount with toLongOrNull, so only numeric text lets other clients map this user.
        Timber.d("Joining channel: $channelName with userAccount: $userAccount")
        if (!isInitialized) {
            throw IllegalStateException("Agora engine not initialized")
        }

        try {
            // The joined channel name and local uid are recorded later, in onJoinChannelSuccess,
            // not here.
            ChannelMediaOptions().apply {
                // LiveBroadcasting
                channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                clientRoleType = Constants.CLIENT_ROLE_BROADCASTER
                publishMicrophoneTrack = true
            }.let { options ->
                // 使用 UserAccount 模式加入频道
                rtcEngine?.joinChannelWithUserAccount(token, channelName, userAccount, options)
            }
            Timber.d("joinChannelWithUserAccount called: channel=$channelName, userAccount=$userAccount")
        } catch (e: Exception) {
            Timber.e(e, "Failed to join channel")
            throw e
        }
    }

    /**
     * 离开频道并重置状态
     */
    fun leaveChannel() {
        // Clears every piece of per-call state, so a later join starts with an empty list,
        // earpiece routing and an unmuted microphone. Exceptions are logged, not rethrown.
        try {
            rtcEngine?.leaveChannel()
            _participants.value = emptyList()
            uidToUserId.clear()
            pendingUids.clear()
            channelName = null
            localAgoraUid = 0
            speakerOn = false
            muted = false
            Timber.d("Left channel")
        } catch (e: Exception) {
            Timber.e(e, "Failed to leave channel")
        }
    }

    /**
     * 切换静音
     */
    fun toggleMute(): Boolean {
        // The flag is flipped even when there is no engine, and the local list entry is updated at
        // once. The engine copy is re-applied on the next join.
        val desiredMuted = !muted
        muted = desiredMuted
        rtcEngine?.muteLocalAudioStream(desiredMuted)
        applyMuteToLocalUser(desiredMuted)
        Timber.d("Mute toggled: $desiredMuted (desired tracked, engine=${rtcEngine != null})")
        return desiredMuted
    }

    /**
     * 切换扬声器
     */
    fun toggleSpeaker(): Boolean {
        // Same pattern as toggleMute, but no participant field reflects the speaker state.
        val desiredSpeakerOn = !speakerOn
        speakerOn = desiredSpeakerOn
        rtcEngine?.setEnableSpeakerphone(desiredSpeakerOn)
        Timber.d("Speaker toggled: $desiredSpeakerOn (desired tracked, engine=${rtcEngine != null})")
        return desiredSpeakerOn
    }

    /**
     * 获取缓存的 userId
     */
    fun getCachedUserId(uid: Int): Long? {
        // Same lookup as getUserIdForUid, exposed publicly; it returns null for uids that were
        // never resolved or have already gone offline.
        return uidToUserId[uid]
    }
    // endregion

    // region 参与者管理
    val participants: StateFlow<List<CallParticipant>> = _participants.asStateFlow()

    /**
     * Any earlier local entry is removed and the new one is placed at index 0, so the local user
     * is always the single first item. Its mute flag mirrors the tracked muted value.
     */
    private fun addLocalParticipant(userId: Long) {
        val localParticipant = CallParticipant(
            userId = userId,
            userName = "我",
            userAvatar = null,
            isMuted = muted,
            isSpeaking = false,
            isLocalUser = true
        )
        _participants.value = _participants.value.toMutableList().apply {
            removeAll { it.isLocalUser }
            add(0, localParticipant)
        }
        Timber.d("Local participant added: $localParticipant")
    }

    /**
     * Deduplicated by userId, so an invited entry or an earlier join is never duplicated; new
     * remote users are appended at the end.
     */
    private fun addRemoteParticipant(userId: Long) {
        // 检查是否已存在
        if (_participants.value.any { it.userId == userId }) {
            Timber.d("Participant $userId already exists")
            return
        }

        val participant = CallParticipant(
            userId = userId,
            userName = "User $userId",
            userAvatar = null,
            isMuted = false,
            isSpeaking = false,
            isLocalUser = false
        )
        _participants.value = _participants.value + participant
        Timber.d("Remote participant added: $participant")
    }

    /**
     * 根据业务 userId 移除参与者
     */
    fun removeParticipant(userId: Long) {
        // Removes every entry with that userId, including one that is only invited; an unknown id
        // leaves the list unchanged.
        _participants.value = _participants.value.filter { it.userId != userId }
        Timber.d("Participant removed by userId: $userId")
    }

    /**
     * The copy uses positional arguments, so their order must match CallParticipant's constructor;
     * reordering those properties would shift values without a compile error when the types agree.
     * joinedAt is refreshed only for CONNECTED.
     */
    private fun updateParticipantStatus(userId: Long, status: ParticipantStatus) {
        _participants.value = _participants.value.map {
            if (it.userId == userId) {
                // 按位置复制：更新 joinedAt 与 participantStatus，并将其后的 Long 字段重置为 0
                it.copy(
                    it.userId,
                    it.userName,
                    it.userAvatar,
                    it.isMuted,
                    it.isSpeaking,
                    it.isLocalUser,
                    it.connectionQuality,
                    if (status == ParticipantStatus.CONNECTED) System.currentTimeMillis() else it.joinedAt,
                    it.volume,
                    status,
                    0L
                )
            } else it
        }
        Timber.d("Participant status updated: userId=$userId, status=$status")
    }

    /**
     * These updaters rebuild the list, so collectors receive a new value on each change; an
     * unknown userId leaves every element unchanged.
     */
    private fun updateAudioVolume(userId: Long, volume: Int) {
        _participants.value = _participants.value.map {
            if (it.userId == userId) it.copy(volume = volume) else it
        }
    }

    private fun updateSpeaking(userId: Long, isSpeaking: Boolean) {
        _participants.value = _participants.value.map {
            if (it.userId == userId) it.copy(isSpeaking = isSpeaking) else it
        }
    }

    private fun updateNetworkQuality(userId: Long, networkQuality: NetworkQuality) {
        _participants.value = _participants.value.map {
            if (it.userId == userId) it.copy(connectionQuality = networkQuality) else it
        }
    }

    private fun setUserMuted(userId: Long, isMuted: Boolean) {
        _participants.value = _participants.value.map {
            if (it.userId == userId) it.copy(isMuted = isMuted) else it
        }
    }

    /**
     * Matches on isLocalUser rather than userId, so it works before the local userId is known;
     * until the join adds the local entry, it changes nothing.
     */
    private fun applyMuteToLocalUser(isMuted: Boolean) {
        _participants.value = _participants.value.map {
            if (it.isLocalUser) it.copy(isMuted = isMuted) else it
        }
    }

    /**
     * 更新参与者信息
     */
    fun updateParticipantInfo(userId: Long, userName: String, avatarUrl: String?) {
        // Does nothing if the userId is not in the list yet, so call it after the participant has
        // been added or invited.
        _participants.value = _participants.value.map {
            if (it.userId == userId) {
                it.copy(userName = userName, userAvatar = avatarUrl)
            } else it
        }
        Timber.d("Participant info updated: userId=$userId, name=$userName")
    }

    /**
     * 通过 uid 查找 userId
     */
    private fun getUserIdForUid(uid: Int): Long? {
        return uidToUserId[uid]
    }

    /**
     * 解析待处理的远程 uid
     * 由 onUserInfoUpdated 回调调用
     */
    private fun resolvePendingUid(uid: Int, userId: Long) {
        // Only a uid that onUserJoined had deferred is resolved, and it is removed first so a
        // repeated info update does not resolve it twice.
        if (pendingUids.contains(uid)) {
            pendingUids.remove(uid)
            resolveRemoteUser(uid, userId)
        }
    }

    /**
     * 解析远程用户：已邀请的更新为 CONNECTED，不存在的作为远程参与者添加
     * 由 onUserJoined/onUserInfoUpdated 回调调用
     */
    private fun resolveRemoteUser(uid: Int, userId: Long) {
        // An entry that exists with any status other than INVITED is left as is and triggers no
        // callback. Only an INVITED entry becomes CONNECTED, and only an unknown userId is
        // appended as a new remote participant.
        val existing = _participants.value.firstOrNull { it.userId == userId }
        if (existing != null) {
            if (existing.participantStatus == ParticipantStatus.INVITED) {
                Timber.d("被邀請用戶 userId=$userId (agoraUid=$uid) 加入，更新狀態為 CONNECTED")
                updateParticipantStatus(userId, ParticipantStatus.CONNECTED)
                eventCallback?.onParticipantAdded(userId)
            }
            return
        }
        addRemoteParticipant(userId)
        eventCallback?.onParticipantAdded(userId)
    }

    /**
     * 添加被邀请的参与者（按 userId 去重）
     */
    fun addInvitedParticipants(participants: List<CallParticipant>) {
        // New entries are checked only against ids already in the list, so repeated ids inside the
        // argument itself are all appended. For example, with existing ids {1, 2} and input ids 2,
        // 3, 3, the list gains two entries with id 3.
        val existingUserIds = _participants.value.map { it.userId }.toSet()
        val newParticipants = participants.filter { it.userId !in existingUserIds }
        _participants.value = _participants.value + newParticipants
        Timber.d("Added ${newParticipants.size} invited participants (filtered ${participants.size - newParticipants.size} dup)")
    }
    // endregion
}
