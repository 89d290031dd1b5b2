package com.meldatra.openim.mapper

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallType
import io.openim.android.sdk.models.OfflinePushInfo
import io.openim.android.sdk.models.SignalingCertificate
import io.openim.android.sdk.models.SignalingInfo
import io.openim.android.sdk.models.SignalingInvitationInfo
import timber.log.Timber

/**
 * Translator between the OpenIM Android SDK's signaling types and the app's call data model.
 */
object SignalingMapper {

    /**
     * One Gson instance is shared by every parse and build call in this object.
     */
    private val gson = Gson()

    // ── Incoming: SignalingInfo JSON → CallConfig ─────────────────────────

    /**
     * Converts a signaling invitation JSON string into a [CallConfig].
     * Returns null if the JSON cannot be parsed or is not an invitation.
     */
    fun toIncomingCallConfig(json: String?, localUserID: String): CallConfig? {
        // Payloads without an invitation, such as non-invite signaling, yield null rather than a
        // config.
        val info = parseSignalingInfo(json) ?: return null
        val invitation = info.invitation ?: return null
        val isGroup = isGroupInvitation(invitation)

        // Only the two voice types are produced here, whatever the invitation's mediaType says.
        return CallConfig(
            if (isGroup) CallType.GROUP_VOICE else CallType.SINGLE_VOICE,
            0L,
            if (isGroup) null else invitation.inviterUserID?.toLongOrNull(),
            if (isGroup) invitation.groupID?.toLongOrNull() else null,
            invitation.inviterUserID ?: "Unknown",
            null,
            "",
            isIncoming = true,
            signalingInvitationJson = json ?: "",
            roomID = invitation.roomID ?: ""
        )
    }

    /**
     * Extracts the inviter user ID from a signaling JSON payload.
     */
    fun parseInviterUserID(json: String?): String? {
        return parseSignalingInfo(json)?.invitation?.inviterUserID
    }

    /**
     * Parses a raw JSON string into [SignalingInfo].
     * Handles both raw JSON and double-encoded JSON (JSON string of a JSON string).
     */
    fun parseSignalingInfo(json: String?): SignalingInfo? {
        // Null or empty input returns null without logging.
        if (json.isNullOrEmpty()) return null
        return try {
            val unwrapped = unwrapIfDoubleEncoded(json)
            gson.fromJson(unwrapped, SignalingInfo::class.java)
        } catch (e: Exception) {
            // Returning null means callers cannot tell malformed JSON from a missing payload.
            Timber.e(e, "Failed to parse SignalingInfo: $json")
            null
        }
    }

    /**
     * Extracts the non-empty `reason` field string from a signaling JSON payload.
     */
    fun parseTerminalReason(json: String?): String? {
        if (json.isNullOrEmpty()) return null
        return try {
            val unwrapped = unwrapIfDoubleEncoded(json)
            val obj = gson.fromJson(unwrapped, JsonObject::class.java) ?: return null
            // A missing key, a JSON null and an empty string all give null. A number yields its
            // text form, e.g. 3 gives "3". An object value throws and is caught below.
            val reasonElem = obj.get("reason") ?: return null
            if (reasonElem.isJsonNull) return null
            reasonElem.asString?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse terminal reason: $json")
            null
        }
    }

    /**
     * True when this invitation carries a non-blank `groupID` or its `sessionType` is 2 or 3.
     * A disagreement between the two signals is logged.
     */
    fun isGroupInvitation(invitation: SignalingInvitationInfo): Boolean {
        val fromGroupID = !invitation.groupID.isNullOrBlank()
        val fromSessionType = invitation.sessionType == 2 || invitation.sessionType == 3
        // Either signal is enough. For example, groupID "g1" with sessionType 1 is treated as
        // group, and the mismatch is logged.
        val isGroup = fromGroupID || fromSessionType
        if (fromGroupID != fromSessionType) {
            Timber.w(
                "Signaling group/single divergence: groupID=%s sessionType=%d -> isGroup=%b (groupID-primary)",
                invitation.groupID, invitation.sessionType, isGroup
            )
        }
        return isGroup
    }

    /**
     * Whether [json]'s invitation was initiated by [localUserID], i.e. the local user is the
     * inviter.
     */
    fun isSelfInitiatedInvitation(json: String?, localUserID: String): Boolean {
        val info = parseSignalingInfo(json) ?: return false
        // Returns false when the invitation or its inviter is missing, since localUserID is never
        // null.
        return info.invitation?.inviterUserID == localUserID
    }

    /**
     * Parses a [SignalingCertificate] from a signaling JSON string.
     */
    fun parseCertificate(json: String?): SignalingCertificate? {
        if (json.isNullOrEmpty()) return null
        return try {
            val unwrapped = unwrapIfDoubleEncoded(json)
            gson.fromJson(unwrapped, SignalingCertificate::class.java)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse SignalingCertificate: $json")
            null
        }
    }

    /**
     * If the JSON string is itself a JSON string (double-encoded), unwrap it,
     * e.g. `"{\"key\":\"value\"}"` instead of `{"key":"value"}`.
     */
    private fun unwrapIfDoubleEncoded(json: String): String {
        // Only a leading quote triggers unwrapping, and one level is removed: `"{\"a\":1}"`
        // becomes `{"a":1}`. A null decode falls back to the input.
        return if (json.startsWith("\"")) {
            gson.fromJson<String?>(json, String::class.java) ?: json
        } else {
            json
        }
    }

    // ── Outgoing: request strings ───────────────────────────

    /**
     * Builds the full SignalingInfo JSON for a group call invitation.
     */
    fun buildInviteInGroupReq(
        inviterUserID: String,
        groupID: String,
        inviteeUserIDs: List<String>,
        mediaType: String = "audio",
        timeout: Long = 120,
        roomID: String = ""
    ): String {
        val info = SignalingInfo().apply {
            opUserID = inviterUserID
            offlinePushInfo = OfflinePushInfo()
        }
        val invitation = SignalingInvitationInfo().apply {
            this.inviterUserID = inviterUserID
            this.inviteeUserIDList = inviteeUserIDs
            this.groupID = groupID
            this.mediaType = mediaType
            // sessionType 3 is one of the values isGroupInvitation reads as group.
            this.sessionType = 3 // group session
            this.timeout = timeout
            this.platformID = 2
            // Only set roomID when one was supplied
            if (roomID.isNotEmpty()) {
                this.roomID = roomID
            }
        }
        info.invitation = invitation
        return gson.toJson(info)
    }

    /**
     * Builds the full SignalingInfo JSON for a single-call invitation.
     */
    fun buildInviteReq(
        inviterUserID: String,
        inviteeUserID: String,
        mediaType: String = "audio",
        timeout: Long = 120
    ): String {
        val info = SignalingInfo().apply {
            opUserID = inviterUserID
            offlinePushInfo = OfflinePushInfo()
        }
        val invitation = SignalingInvitationInfo().apply {
            this.inviterUserID = inviterUserID
            this.inviteeUserIDList = listOf(inviteeUserID)
            // An empty groupID together with sessionType 1 means both signals agree on single, so
            // no divergence is logged.
            this.groupID = ""
            this.mediaType = mediaType
            this.sessionType = 1 // single session
            this.timeout = timeout
            this.platformID = 2
        }
        info.invitation = invitation
        return gson.toJson(info)
    }

    /**
     * JSON body `{"roomID": ...}` for a get-token-by-room-ID request.
     */
    fun buildGetTokenByRoomIDReq(roomID: String): String {
        val obj = JsonObject()
        // addProperty escapes the value, so a roomID containing quotes still produces valid JSON.
        obj.addProperty("roomID", roomID)
        return obj.toString()
    }

    /**
     * Takes the original [signalingInvitationJson] from an incoming invitation and re-wraps
     * its invitation in a new SignalingInfo with [opUserID] as the operating user.
     * Returns null for empty or unparseable input.
     */
    fun buildResponseReq(signalingInvitationJson: String, opUserID: String): String? {
        if (signalingInvitationJson.isEmpty()) return null
        return try {
            // Parse the incoming JSON into SignalingInfo
            val incomingInfo = gson.fromJson(unwrapIfDoubleEncoded(signalingInvitationJson), SignalingInfo::class.java)
                ?: return null
            val invitation = incomingInfo.invitation ?: return null

            // Re-wrap with the given opUserID
            val response = SignalingInfo().apply {
                this.opUserID = opUserID
                this.offlinePushInfo = OfflinePushInfo()
                // The invitation, including inviter, invitees and roomID, is carried over
                // unchanged; only opUserID and the push info are new.
                this.invitation = invitation
            }
            gson.toJson(response)
        } catch (e: Exception) {
            Timber.e(e, "Failed to build response req from: $signalingInvitationJson")
            null
        }
    }
}
