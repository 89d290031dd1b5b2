package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.SignalingMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.SignalingCertificate
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject
import timber.log.Timber

/**
 * OpenIM Call Signaling Repository
 *
 * Covers the signaling call lifecycle:
 *   1. Initiate:   invite(), inviteInGroup()
 *   2. Respond:    accept(), reject()
 *   3. End:        cancel(), hungUp(), forceEnd()
 *   4. Room:       getRoomByGroupID(), getTokenByRoomID()
 *   5. Events:     observeSignalingEvents()
 *
 * All suspending functions turn SDK callbacks into coroutine results via awaitOpenIM.
 */
class IMCallSignalingRepository {

    /**
     * Looked up on every access rather than stored at construction, so each call uses whatever
     * signalingManager the current OpenIMClient instance holds, not the one that existed when this
     * repository was created.
     */
    private val signalingManager get() = OpenIMClient.getInstance().signalingManager

    // ─── 1.1 发起邀请 ─────────────────────────────────────────────────────────────

    /**
     * Sends a single (1v1) signaling call invitation (signalingInvite).
     * Returns the certificate parsed from the invite result.
     *
     * @param inviterUserID   caller's user ID
     * @param inviteeUserID   callee's user ID
     * @param mediaType       "audio" | "video"
     * @param timeout         timeout (default 120)
     */
    suspend fun invite(
        inviterUserID: String,
        inviteeUserID: String,
        mediaType: String = "audio",
        timeout: Long = 120
    ): SignalingCertificate? {
        // mediaType and timeout are not checked here; they reach the mapper exactly as given,
        // including values other than "audio" or "video".
        val req = SignalingMapper.buildInviteReq(inviterUserID, inviteeUserID, mediaType, timeout)
        Timber.d("signalingInvite req: $req")
        val result = awaitOpenIM<String> { cb ->
            signalingManager.signalingInvite(cb, req)
        }
        Timber.d("signalingInvite result: $result")
        // Logs busyLineUserIDList if the result contains one.
        runCatching { JSONObject(result).optJSONArray("busyLineUserIDList")?.toString() }
            .getOrNull()
            ?.let { Timber.d("invite busyLineUserIDList=$it") }
        // A result that is not a JSON object only loses the busy-line log above, because
        // runCatching swallows that failure; the certificate is still parsed from the same string
        // here.
        return SignalingMapper.parseCertificate(result)
    }

    /**
     * Sends a group (1v many) signaling call invitation (signalingInviteInGroup).
     *
     * @param inviterUserID    caller's user ID
     * @param groupID          group ID
     * @param inviteeUserIDs   invited user list
     * @param mediaType        "audio" | "video"
     * @param timeout          timeout (default 120)
     */
    suspend fun inviteInGroup(
        inviterUserID: String,
        groupID: String,
        inviteeUserIDs: List<String>,
        mediaType: String = "audio",
        timeout: Long = 120
    ): SignalingCertificate? {
        // Named arguments keep the two String IDs and the invitee list from being passed in the
        // wrong positions.
        val req = SignalingMapper.buildInviteInGroupReq(
            inviterUserID = inviterUserID,
            groupID = groupID,
            inviteeUserIDs = inviteeUserIDs,
            mediaType = mediaType,
            timeout = timeout
        )
        Timber.d("signalingInviteInGroup req: $req")
        val result = awaitOpenIM<String> { cb ->
            signalingManager.signalingInviteInGroup(cb, req)
        }
        Timber.d("signalingInviteInGroup result: $result")
        return SignalingMapper.parseCertificate(result)
    }

    // ─── 1.2 接收端响应（需要传入邀请信令的 JSON）──────────────────────────────────

    /**
     * Accepts a received signaling call invitation (signalingAccept).
     * Available on callee side.
     *
     * @param signalingInvitationJson  JSON string of the received signaling invitation
     * @param opUserID                 current logged-in user's ID
     */
    suspend fun accept(
        signalingInvitationJson: String,
        opUserID: String
    ): SignalingCertificate? {
        // buildResponseReq yields null for an invitation it cannot use, and the throw happens
        // before any SDK call, so nothing is sent. reject, cancel, hungUp and forceEnd repeat this
        // same guard.
        val req = SignalingMapper.buildResponseReq(signalingInvitationJson, opUserID)
            ?: throw IllegalArgumentException("Invalid signalingInvitationJson")
        Timber.d("signalingAccept req: $req")
        val result = awaitOpenIM<String> { cb ->
            signalingManager.signalingAccept(cb, req)
        }
        Timber.d("signalingAccept result: $result")
        return SignalingMapper.parseCertificate(result)
    }

    /**
     * Rejects a received signaling call invitation (signalingReject).
     * Available on callee side.
     */
    suspend fun reject(
        signalingInvitationJson: String,
        opUserID: String
    ) {
        val req = SignalingMapper.buildResponseReq(signalingInvitationJson, opUserID)
            ?: throw IllegalArgumentException("Invalid signalingInvitationJson")
        Timber.d("signalingReject req: $req")
        // The SDK's result string is awaited but discarded; the call only needs to suspend until
        // the SDK completes.
        awaitOpenIM<String> { cb -> signalingManager.signalingReject(cb, req) }
        Timber.d("signalingReject done")
    }

    // ─── 1.3 发起端操作 ──────────────────────────────────────────────────────────

    /**
     * Cancels a sent (not yet accepted) signaling invitation (signalingCancel).
     * Available on caller side.
     */
    suspend fun cancel(
        signalingInvitationJson: String,
        opUserID: String
    ) {
        val req = SignalingMapper.buildResponseReq(signalingInvitationJson, opUserID)
            ?: throw IllegalArgumentException("Invalid signalingInvitationJson")
        Timber.d("signalingCancel req: $req")
        // The caller passes the invitation JSON of the invite it sent, the same shape the callee
        // passes to accept and reject.
        awaitOpenIM<String> { cb -> signalingManager.signalingCancel(cb, req) }
        Timber.d("signalingCancel done")
    }

    /**
     * Hangs up an in-progress or connected signaling call (signalingHungUp).
     */
    suspend fun hungUp(
        signalingInvitationJson: String,
        opUserID: String
    ) {
        val req = SignalingMapper.buildResponseReq(signalingInvitationJson, opUserID)
            ?: throw IllegalArgumentException("Invalid signalingInvitationJson")
        Timber.d("signalingHungUp req: $req")
        awaitOpenIM<String> { cb -> signalingManager.signalingHungUp(cb, req) }
        Timber.d("signalingHungUp done")
    }

    /**
     * Force ends a call (signalingForceEnd).
     */
    suspend fun forceEnd(
        signalingInvitationJson: String,
        opUserID: String
    ) {
        val req = SignalingMapper.buildResponseReq(signalingInvitationJson, opUserID)
            ?: throw IllegalArgumentException("Invalid signalingInvitationJson")
        Timber.d("signalingForceEnd req: $req")
        awaitOpenIM<String> { cb -> signalingManager.signalingForceEnd(cb, req) }
        Timber.d("signalingForceEnd done")
    }

    // ─── 1.4 混合模式（音视频+文本）─────────────────────────────────────────────

    /**
     * Queries the call session for the given group (signalingGetRoomByGroupID).
     */
    suspend fun getRoomByGroupID(groupID: String): SignalingCertificate? {
        // Unlike getTokenByRoomID, the group ID goes to the SDK as a bare string, with no request
        // built by SignalingMapper.
        Timber.d("signalingGetRoomByGroupID groupID: $groupID")
        val result = awaitOpenIM<String> { cb ->
            signalingManager.signalingGetRoomByGroupID(cb, groupID)
        }
        Timber.d("signalingGetRoomByGroupID result: $result")
        return SignalingMapper.parseCertificate(result)
    }

    /**
     * Gets the call certificate for a room ID (signalingGetTokenByRoomID).
     */
    suspend fun getTokenByRoomID(roomID: String): SignalingCertificate? {
        // The room ID is wrapped by SignalingMapper before the call, so the SDK receives the
        // mapper's request and not the raw ID.
        val req = SignalingMapper.buildGetTokenByRoomIDReq(roomID)
        Timber.d("signalingGetTokenByRoomID req: $req")
        val result = awaitOpenIM<String> { cb ->
            signalingManager.signalingGetTokenByRoomID(cb, req)
        }
        Timber.d("signalingGetTokenByRoomID result: $result")
        return SignalingMapper.parseCertificate(result)
    }

    // ─── 信令统一回调 Flow ───────────────────────────────────────────────────────

    /**
     * Observes the signaling events published by [OpenIMEventHub].
     */
    fun observeSignalingEvents(): Flow<OpenIMEvent.Signaling> = OpenIMEventHub.signalingEvents
}
