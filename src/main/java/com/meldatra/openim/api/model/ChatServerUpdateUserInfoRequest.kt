/*
 * Gson request model for changing a user's profile and settings. userID is the only required
 * property. Every other property defaults to null, so a caller can build an instance that sets
 * only the fields it wants to change.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Most settings are nullable Int values rather than Boolean. showBusinessBadge is the only
 * Boolean, and birth is a Long. Each serialized name matches its property name. The data class
 * copy method can derive a changed request from an existing one.
 */
data class ChatServerUpdateUserInfoRequest(
    @SerializedName("userID") val userID: String,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("faceURL") val faceURL: String? = null,
    @SerializedName("signature") val signature: String? = null,
    @SerializedName("gender") val gender: Int? = null,
    @SerializedName("phoneNumber") val phoneNumber: String? = null,
    @SerializedName("birth") val birth: Long? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("ex") val ex: String? = null,
    @SerializedName("globalRecvMsgOpt") val globalRecvMsgOpt: Int? = null,
    @SerializedName("appNotOpenedNotification") val appNotOpenedNotification: Int? = null,
    @SerializedName("allowBeep") val allowBeep: Int? = null,
    @SerializedName("allowVibration") val allowVibration: Int? = null,
    @SerializedName("needFriendVerification") val needFriendVerification: Int? = null,
    @SerializedName("needGroupInviteVerification") val needGroupInviteVerification: Int? = null,
    @SerializedName("allowVoiceCallInvitation") val allowVoiceCallInvitation: Int? = null,
    @SerializedName("showBusinessBadge") val showBusinessBadge: Boolean? = null
)
