package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 完整用户信息。
 */
data class FullUserInfo(
    @SerializedName("userID")
    val userID: String = "",
    @SerializedName("account")
    val account: String? = null,
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,
    @SerializedName("areaCode")
    val areaCode: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("nickname")
    val nickname: String? = null,
    @SerializedName("faceURL")
    val faceURL: String? = null,
    @SerializedName("signature")
    val signature: String? = null,
    @SerializedName("gender")
    val gender: Int = 0,
    @SerializedName("birth")
    val birth: Long = 0,
    @SerializedName("level")
    val level: Int = 0,
    @SerializedName("allowVibration")
    val allowVibration: Int = 0,
    @SerializedName("allowBeep")
    val allowBeep: Int = 0,
    @SerializedName("allowAddFriend")
    val allowAddFriend: Int = 0,
    @SerializedName("globalRecvMsgOpt")
    val globalRecvMsgOpt: Int = 0,
    @SerializedName("registerType")
    val registerType: Int = 0,
    @SerializedName("virtualId")
    val virtualId: String? = null,
    @SerializedName("appNotOpenedNotification")
    val appNotOpenedNotification: Int? = null,
    @SerializedName("needFriendVerification")
    val needFriendVerification: Int? = null,
    @SerializedName("needGroupInviteVerification")
    val needGroupInviteVerification: Int? = null,
    @SerializedName("allowVoiceCallInvitation")
    val allowVoiceCallInvitation: Int? = null
)
