package com.meldatra.core.call.domain.repository

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.CallParticipantEvent
import com.meldatra.core.call.domain.model.CallSignalingError
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Repository interface for call state and signaling operations:
 * - Incoming / outgoing calls
 * - Call state observation and termination
 * - Mute/speaker controls
 * - Participant tracking
 */
interface CallRepository {

    /**
     * Nullable: collectors must handle the state where no call config is held.
     */
    val currentState: StateFlow<CallState>

    /**
     * Nullable: collectors must handle the absence of a current call.
     */
    val currentCall: StateFlow<CallConfig?>

    val participants: StateFlow<List<CallParticipant>>

    /**
     * Unlike participants, this is a plain Flow of individual events rather than a held snapshot.
     */
    val participantEvents: Flow<CallParticipantEvent>

    // ==================== Initiation ====================

    suspend fun initiateCall(config: CallConfig): Result<Unit>
    /**
     * Takes the same CallConfig type as initiateCall, so both directions share one configuration
     * model.
     */
    suspend fun handleIncomingCall(config: CallConfig): Result<Unit>

    /**
     * Accept an incoming call.
     */
    suspend fun acceptCall(sessionId: Long): Result<Unit>

    // ==================== Controls ====================

    suspend fun toggleMute()
    suspend fun toggleSpeaker()
    val isMuted: StateFlow<Boolean>
    val isSpeakerOn: StateFlow<Boolean>
    val callDuration: StateFlow<Long>

    // ==================== Termination ====================

    /**
     * Ends the current call on user-initiated hangup.
     */
    suspend fun endCall(): Result<Unit>

    /**
     * Caller cancels an outgoing call that hasn't been accepted yet.
     */
    suspend fun cancelCall(): Result<Unit>

    /**
     * Terminates the current call with the given reason.
     */
    suspend fun terminateCall(reason: CallTerminationReason?): Result<Unit>

    /**
     * Force-end the current call.
     */
    suspend fun forceEndCall(): Result<Unit>

    /**
     * The reason is optional and defaults to null.
     */
    suspend fun declineCall(reason: String? = null): Result<Unit>

    /**
     * Not suspending, so it can be called outside a coroutine.
     */
    fun cleanup()

    /**
     * Default body is a no-op, so implementations need not override it.
     */
    suspend fun resendPendingTerminations() {}

    // ==================== Group operations ====================

    fun isBusy(): Boolean

    /**
     * Events emitted when the call must terminate due to signaling errors.
     */
    val signalingErrorEvents: SharedFlow<CallSignalingError>

    /**
     * Events emitted when a call must terminate, carrying the termination reason.
     */
    val terminationEvents: SharedFlow<CallTerminationReason>

    /**
     * Event emitted when a call's time is almost up.
     */
    val timeAlmostUpWarning: SharedFlow<Unit>

    // ==================== Group call queries ====================

    val callExpired: SharedFlow<Unit>

    /**
     * Returns cached group info if available, null otherwise.
     */
    fun getCachedGroupInfo(groupId: Long? = null): ResponseGroupInfo?

    /**
     * Observe group info updates as Flow.
     */
    fun observeGroupInfo(groupId: Long): Flow<ResponseGroupInfo>

    /**
     * Invite users to an active group call
     * @param userIds List of user IDs to invite
     */
    suspend fun inviteUsersToGroupCall(userIds: List<Long>)

    /**
     * Check whether the channel of the current call still exists.
     */
    suspend fun checkChannelExist(): Result<Boolean>
}
