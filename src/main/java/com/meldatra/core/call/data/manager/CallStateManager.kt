/*
 * Holds the current call's state, config, mute, speaker and duration as state flows that callers
 * read and update, plus two event flows with one buffer slot each. initializeOutgoingCall stores
 * the config, sets the state to Outgoing and starts a daemon timer. After 120 s that timer invokes
 * the outgoing listener, but only if the state is still Outgoing. resetAllStates cancels the timer
 * and returns every flow to its initial value.
 */
package com.meldatra.core.call.data.manager

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallState
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Manages call state across the application
 */
class CallStateManager {

    /**
     * Starts as Idle, and resetAllStates puts it back to Idle.
     */
    private val mutableCallState = MutableStateFlow<CallState>(CallState.Idle)
    val callState: StateFlow<CallState> = mutableCallState.asStateFlow()

    /**
     * Null means no call is configured; updateCallConfig sets it and resetAllStates clears it.
     */
    private val mutableCallConfig = MutableStateFlow<CallConfig?>(null)
    val callConfig: StateFlow<CallConfig?> = mutableCallConfig.asStateFlow()

    private val mutableMuted = MutableStateFlow(false)
    val muted: StateFlow<Boolean> = mutableMuted.asStateFlow()

    private val mutableSpeakerOn = MutableStateFlow(false)
    val speakerOn: StateFlow<Boolean> = mutableSpeakerOn.asStateFlow()

    private val mutableDuration = MutableStateFlow(0L)
    val duration: StateFlow<Long> = mutableDuration.asStateFlow()

    // Event bus cho các events như request call
    private val mutableRequestEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * The flow has no replay, so events emitted while nothing is collecting are not kept for later
     * subscribers.
     */
    val requestEvents: SharedFlow<Unit> = mutableRequestEvents.asSharedFlow()

    // Event bus cho messages
    private val mutableMessages = MutableSharedFlow<MsgEvent>(extraBufferCapacity = 1)
    val messages: SharedFlow<MsgEvent> = mutableMessages.asSharedFlow()

    sealed interface MsgEvent {
        class WithReason(val reason: String) : MsgEvent
        object Self : MsgEvent
    }

    // Listeners
    private var outgoingListener: (() -> Unit)? = null
    private var incomingListener: (() -> Unit)? = null

    /** Tells the outgoing listener when a placed call is still unanswered after 120 s. */
    private var outgoingTimer: Timer? = null


    // True nếu đang có cuộc gọi (Outgoing, IncomingCall, Connecting, Connected)
    val isCallActive: Boolean
        get() = when (callState.value) {
            is CallState.Outgoing,
            is CallState.IncomingCall,
            is CallState.Connecting,
            is CallState.Connected -> true
            else -> false
        }

    /**
     * The timer is cancelled before the state returns to Idle, so no unanswered timeout from the
     * finished call stays pending.
     */
    fun resetAllStates() {
        Timber.d("Reset all call states")
        outgoingTimer?.cancel()
        outgoingTimer = null
        mutableCallState.value = CallState.Idle
        mutableCallConfig.value = null
        resetAudioStates()
    }

    /**
     * Leaves the call state and config untouched, so it can clear audio values in the middle of a
     * call.
     */
    fun resetAudioStates() {
        Timber.d("Reset audio states")
        mutableMuted.value = false
        mutableSpeakerOn.value = false
        mutableDuration.value = 0L
    }

    /** A placed call now waits for its answer: Outgoing, and the 120 s unanswered timer starts. */
    fun initializeOutgoingCall(config: CallConfig) {
        updateCallConfig(config)
        updateCallState(CallState.Outgoing(config))
        // Cancelling first keeps one pending timeout when calls are placed repeatedly. The true
        // flag makes the timer thread a daemon, so it does not keep the process alive.
        outgoingTimer?.cancel()
        outgoingTimer = Timer("call-outgoing", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // Runs on the timer thread and checks the state when it fires. If the call was
                    // answered or ended within 120 s, the state is no longer Outgoing and nothing
                    // is invoked.
                    if (callState.value is CallState.Outgoing) outgoingListener?.invoke()
                }
            }, 120_000L)
        }
    }

    fun updateCallConfig(config: CallConfig) {
        Timber.d("Current call config updated: $config")
        mutableCallConfig.value = config
    }

    // Emit events
    fun emitRequestEvent() {
        // tryEmit never suspends. If the single buffer slot is still held for a slow collector, it
        // returns false and this event is dropped.
        mutableRequestEvents.tryEmit(Unit)
    }

    fun setIncomingListener(listener: (() -> Unit)?) {
        incomingListener = listener
    }

    fun setOutgoingListener(listener: (() -> Unit)?) {
        outgoingListener = listener
    }


    // ========== STATE GETTERS VÀ SETTERS ==========
    fun updateDuration(duration: Long) {
        mutableDuration.value = duration
    }

    fun updateMuted(muted: Boolean) {
        Timber.d("Mute state updated: $muted")
        mutableMuted.value = muted
    }

    fun updateSpeakerOn(speakerOn: Boolean) {
        Timber.d("Speaker state updated: $speakerOn")
        mutableSpeakerOn.value = speakerOn
    }

    // ========== STATE MANAGEMENT METHODS ==========

    fun updateCallState(newState: CallState) {
        // Logs the old and new states before overwriting. Any transition is accepted, since
        // nothing here checks the order of states.
        Timber.d("CallState changed: ${mutableCallState.value} -> $newState")
        mutableCallState.value = newState
    }
}
