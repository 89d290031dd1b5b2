/*
 * Starts an outgoing call. It resets the call flags, rejects an invalid config or a busy line,
 * moves the state to Outgoing, and then obtains a signaling token. A one-to-one voice call stops
 * after the invite, storing the config with its token and waiting for the callee. Every other call
 * type invites the group, joins the Agora channel, marks the call Connecting and notifies invitees
 * in the background. Exceptions become an Error state, while cancellation is rethrown.
 */
package com.meldatra.core.call.data.repository

import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.mapper.SignalingMapper
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import timber.log.Timber

internal class InitiateCallLambda(
    private val config: CallConfig,
    private val impl: CallRepositoryImpl,
) {
    suspend operator fun invoke(): Result<Unit> = runCatching {
        Timber.d("initiateCall: $config")
        // These flags are cleared before any check, so even a rejected attempt leaves them false.
        impl.setAcceptInProgress(false)
        impl.setConnected(false)
        if (!config.isValid()) {
            // Returning from inside runCatching skips onFailure, so validation and busy failures
            // leave the call state unchanged.
            return Result.failure(IllegalArgumentException("Invalid call config"))
        }
        if (impl.isBusy()) {
            Timber.w("當前有通話進行中，無法發起新通話")
            return Result.failure(BusyException("當前有通話進行中"))
        }
        val existingState = impl.callStateManager.callState.value
        // Resetting to Idle and clearing the manager here means the new Outgoing state does not
        // follow a leftover Ended or Error from a previous call.
        if (existingState is CallState.Ended || existingState is CallState.Error) {
            Timber.d("清理舊的 Ended/Error 狀態，重置為 Idle")
            impl.callStateManager.updateCallState(CallState.Idle)
            impl.callStateManager.setCurrentCall(null)
            impl.callStateManager.clear()
        }
        impl.callStateManager.updateCallState(CallState.Outgoing(config))
        impl.callStateManager.setCurrentCall(config)
        // The same channelName is used for signaling and, in group calls, as the Agora join
        // argument.
        val channelName = CacheUtils.getUIDString()

        if (config.callType == CallType.SINGLE_VOICE) {
            val inviterUserId = config.targetUserId.toString()
            val currentToken = impl.signalingRepository.invite(channelName, inviterUserId, "audio")
                ?: throw Exception("signalingInvite returned null certificate")
            val inviteReq = SignalingMapper.buildInviteReq(channelName, config.targetUserId.toString())
            // A missing token or roomID becomes an empty string, and agoraUid is set to 0 in both
            // branches.
            val inviteConfig = config.copy(
                token = currentToken.token?:"",
                agoraUid = 0,
                inviteRequest = inviteReq,
                roomID = currentToken.roomID?:""
            )
            impl.callStateManager.setCurrentCall(inviteConfig)
            Timber.d("單聊通話：signalingInvite 成功，roomID=${currentToken.roomID ?: ""}，等待對方接聽")
            return Result.success(Unit)
        }

        // The group id, as text, is passed as the inviter for group invites.
        val inviterUserID = config.groupId.toString()
        val inviteeUserIDList = config.invitedUserIds.map { it.toLong().toString() }
        val currentToken = impl.signalingRepository.inviteInGroup(channelName, inviterUserID, inviteeUserIDList, "audio")
            ?: throw Exception("signalingInviteInGroup returned null certificate")
        val inviteReq = SignalingMapper.buildInviteInGroupReq(channelName, inviterUserID, inviteeUserIDList)
        val inviteConfig = config.copy(
            token = currentToken.token?:"",
            agoraUid = 0,
            inviteRequest = inviteReq,
            roomID = currentToken.roomID?:""
        )
        impl.callStateManager.setCurrentCall(inviteConfig)
        // Installing the callback before joining lets events raised by the join reach impl.
        impl.agoraManager.setEventCallback(impl.agoraEventCallback())
        impl.agoraManager.joinChannel(inviteConfig.token, inviteConfig.roomID, channelName)
        impl.callStateManager.updateCallState(CallState.Connecting(inviteConfig))
        if (inviteConfig.invitedUserIds.isNotEmpty()) {
            Timber.d("初始化被邀請成員列表: ${inviteConfig.invitedUserIds.size} 人")
            impl.invitedUserIds.value = inviteConfig.invitedUserIds.toList()
            // This check runs after joinChannel and the Connecting update, so a missing groupId
            // fails the result while those steps stay in effect.
            val groupId = inviteConfig.groupId
                ?: return Result.failure(IllegalArgumentException("Missing groupId for group call"))
            // Notification runs in impl's scope, so initiateCall returns without waiting, and
            // failures inside it never reach this onFailure.
            impl.scope.launch { notifyGroupInvitees(impl, inviteConfig, groupId) }
        }
        Timber.d("群聊通話發起成功")
    }.onFailure { error ->
        when (error) {
            // Cancellation and non-Exception throwables propagate to the caller.
            is CancellationException -> {
                Timber.d("initiateCall cancelled (expected)")
                throw error
            }
            is Exception -> {
                Timber.e(error, "發起通話失敗")
                // Only the converted error's message is used; an empty one falls back to a default
                // text.
                val callError = ErrorConverter.toAppErrorFromSource(error, ErrSource.UNKNOWN)
                val errorMessage = callError.message.ifEmpty { "未知錯誤" }
                impl.callStateManager.updateCallState(CallState.Error(errorMessage, error))
            }
            else -> throw error
        }
    }
}
