package com.meldatra.ui.call

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.CallParticipantEvent
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 通话界面 ViewModel
 */
class CallViewModel(
    private val callRepository: CallRepository
) : ViewModel() {
    
    // 通话状态
    val callState: StateFlow<CallState> = callRepository.currentState
    
    // 当前通话配置
    val currentCall: StateFlow<CallConfig?> = callRepository.currentCall
    
    // 参与者列表
    val participants: StateFlow<List<CallParticipant>> = callRepository.participants
    
    // 已静音状态（从 StateFlow）
    val isMuted: StateFlow<Boolean> = callRepository.isMuted
    
    // 扬声器状态（从 StateFlow）
    val isSpeakerOn: StateFlow<Boolean> = callRepository.isSpeakerOn

    // 通话时长（秒）
    val callDuration: StateFlow<Long> = callRepository.callDuration

    /** 参与者状态变化事件（供 ViewModel / UI 订阅） */
    val participantEvents: Flow<CallParticipantEvent> = callRepository.participantEvents

    // 通话即将到时的警告
    val timeAlmostUpWarning: SharedFlow<Unit> = callRepository.timeAlmostUpWarning
    val callExpired: SharedFlow<Unit> = callRepository.callExpired

    /**
     * 该终止原因是否需要向用户显示 Toast：
     * TIMEOUT、ACCEPTED_ON_OTHER_DEVICE、REMOTE_BUSY。
     */
    private fun hasUserFacingToast(reason: CallTerminationReason): Boolean = when (reason) {
        CallTerminationReason.TIMEOUT, CallTerminationReason.ACCEPTED_ON_OTHER_DEVICE,
        CallTerminationReason.REMOTE_BUSY -> true
        else -> false
    }

    /** 从浮动窗口恢复 */
    fun restoreFromFloatingWindow() {
        _isFloatingWindowMode.value = false
    }

    /** 浮动窗口模式 */
    private val _isFloatingWindowMode = MutableStateFlow(false)
    /**
     * The backing flow above must stay declared before viewState, because property initializers
     * run in textual order and viewState reads it when built.
     */
    val isFloatingWindowMode: StateFlow<Boolean> = _isFloatingWindowMode.asStateFlow()

    // 聚合的 ViewState
    val viewState: StateFlow<CallViewState> = combine(
        callState, participants, isMuted, isSpeakerOn,
        combine(callDuration, _isFloatingWindowMode) { dur, floating -> dur to floating }
    ) { state, parts, muted, speaker, durationFloating ->
        CallViewState(
            callState = state,
            participants = parts,
            isMicrophoneMuted = muted,
            isSpeakerOn = speaker,
            callDurationSeconds = durationFloating.first.toInt(),
            isFloatingWindowVisible = durationFloating.second
        )
    }.stateIn(viewModelScope, SharingStarted.Lazily, CallViewState())

    // UI 事件
    private val _uiEvent = MutableSharedFlow<CallUiEvent>(
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Emissions are not replayed: an event sent while no collector is subscribed is lost, so the
     * UI must collect before triggering actions.
     */
    val uiEvent = _uiEvent.asSharedFlow()

    /**
     * This block must stay below _uiEvent; moved above it, the collectors would run before
     * _uiEvent is initialized.
     */
    init {
        // 订阅通话终止事件
        viewModelScope.launch {
            callRepository.terminationEvents.collect { reason ->
                // 直接发出 ShowTermination，携带终止原因
                _uiEvent.emit(CallUiEvent.ShowTermination(reason))
            }
        }
        // 信令错误 → UI 提示
        viewModelScope.launch {
            callRepository.signalingErrorEvents.collect { err ->
                _uiEvent.emit(CallUiEvent.ShowSignalingError(err.errCode))
            }
        }
    }

    // 处理通话操作（try-catch 包裹，CancellationException 正确传播）

    /** 发起通话 */
    fun initiateCall(config: CallConfig) {
        viewModelScope.launch {
            try {
                Timber.d("Initiating call: $config")
                callRepository.initiateCall(config)
            } catch (e: Exception) {
                // Rethrowing keeps coroutine cancellation working; the catch would otherwise treat
                // cancellation as a failure and emit an error.
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to initiate call")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "發起通話失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
                // On a failed start, the error is shown and then the screen closes, because there
                // is no call to stay on.
                _uiEvent.emit(CallUiEvent.Dismissed)
            }
        }
    }

    /** 接听通话 */
    fun acceptCall() {
        viewModelScope.launch {
            try {
                val cfg = currentCall.value
                // With no current call this only logs; no UI event is emitted.
                if (cfg == null) {
                    Timber.w("Cannot accept call: no current call")
                } else {
                    Timber.d("Accepting call: ${cfg.sessionId}")
                    callRepository.acceptCall(cfg.sessionId)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to accept call")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "接聽失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
            }
        }
    }

    /** 拒绝通话 */
    fun declineCall() {
        viewModelScope.launch {
            try {
                Timber.d("Declining call")
                callRepository.declineCall()
                // Dismissed is sent only when the repository call returns; on failure only the
                // error is shown and the screen stays.
                _uiEvent.emit(CallUiEvent.Dismissed)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to decline call")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "拒絕失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
            }
        }
    }

    /** 挂断通话 */
    fun endCall() {
        viewModelScope.launch {
            try {
                Timber.d("Ending call")
                // 主叫等待中挂断走取消，否则结束通话
                if (callState.value is CallState.Outgoing) {
                    callRepository.cancelCall()
                } else {
                    callRepository.endCall()
                }
                // Dismissed is sent only when the repository call returns without an exception.
                _uiEvent.emit(CallUiEvent.Dismissed)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to end call")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "掛斷失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
            }
        }
    }

    /** 强制结束通话 */
    fun forceEndCall() {
        viewModelScope.launch {
            try {
                Timber.d("Force ending call")
                callRepository.forceEndCall()
                _uiEvent.emit(CallUiEvent.Dismissed)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to force end call")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "強制結束失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
            }
        }
    }

    /** 切换静音 */
    fun toggleMute() {
        viewModelScope.launch {
            try {
                callRepository.toggleMute()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to toggle mute")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "靜音切換失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
            }
        }
    }

    /** 切换扬声器 */
    fun toggleSpeaker() {
        viewModelScope.launch {
            try {
                callRepository.toggleSpeaker()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to toggle speaker")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "擴音切換失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
            }
        }
    }

    /** 最小化为浮动窗口 */
    fun minimizeToFloatingWindow() {
        viewModelScope.launch {
            // The flag is set before Hidden is emitted, so collectors reacting to Hidden already
            // see floating mode.
            _isFloatingWindowMode.value = true
            _uiEvent.emit(CallUiEvent.Hidden)
        }
    }

    /** 处理来电 */
    fun handleIncomingCall(config: CallConfig) {
        viewModelScope.launch {
            try {
                Timber.d("Handling incoming call: $config")
                callRepository.handleIncomingCall(config)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to handle incoming call")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "接收來電失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
                // Same as a failed start: after the error, the screen is dismissed.
                _uiEvent.emit(CallUiEvent.Dismissed)
            }
        }
    }

    /** 动态邀请成员加入群通话 */
    fun inviteUsersToGroupCall(userIds: List<Long>) {
        viewModelScope.launch {
            try {
                // 现有参与者 + 被邀请人数上限为 17，超限则拦截、不发邀请
                val currentCount = participants.value.size
                val outgoingCount = userIds.size
                // Current participants (the local one included, if listed) plus every requested
                // id, with duplicates counted: 15 + 3 = 18 is blocked, 15 + 2 = 17 passes.
                if (currentCount + outgoingCount > 17) {
                    Timber.w("群通話追加邀請超限：${currentCount}+${outgoingCount} > 17，攔截")
                    // 通知 UI 邀请超限
                    _uiEvent.emit(CallUiEvent.CallFull)
                    return@launch
                }
                Timber.d("Inviting users to group call: $userIds")
                callRepository.inviteUsersToGroupCall(userIds)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to invite users")
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                _uiEvent.emit(CallUiEvent.ShowError(
                    message = err.errMsg.ifEmpty { "邀請成員失敗" },
                    errCode = err.errCode,
                    source = err.source
                ))
            }
        }
    }
    
    /** 格式化通话时长 */
    fun formatCallDuration(seconds: Long): String {
        // For example, 3725 s gives "01:02:05", and 125 s gives "02:05" because the hour field is
        // omitted when it is zero.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format("%02d:%02d", minutes, secs)
        }
    }
    
    /** 获取本地参与者 */
    fun getLocalParticipant(): CallParticipant? {
        // This returns null when no participant is marked isMe; it reads a snapshot of the current
        // list.
        return participants.value.firstOrNull { it.isMe() }
    }
    
    /** 获取远程参与者 */
    fun getRemoteParticipants(): List<CallParticipant> {
        // This reads a snapshot; call it again after participants changes to get the updated list.
        return participants.value.filter { !it.isMe() }
    }

    /** 获取群信息流 */
    fun observeGroupInfo(groupId: Long): Flow<ResponseGroupInfo?> {
        return callRepository.observeGroupInfo(groupId)
    }

    override fun onCleared() {
        super.onCleared()
        Timber.d("CallViewModel cleared")
    }
}
