/*
 * Holds a user profile as nullable fields, defaulting the notification and verification settings,
 * and derives a display phone string.
 */
package com.meldatra.core.repository

data class MyProfile(
    val userID: String?,
    val account: String?,
    val nickname: String?,
    val faceURL: String?,
    val gender: Int?,
    val phoneNumber: String?,
    val areaCode: String?,
    val email: String?,
    val birth: Long?,
    val level: Int?,
    val allowVibration: Int?,
    val allowBeep: Int?,
    val allowAddFriend: Int?,
    val globalRecvMsgOpt: Int?,
    val registerType: Int?,
    val virtualId: String?,
    // 个性签名
    val signature: String? = null,
    // 未打开应用时收到消息的推送通知
    val appNotOpenedNotification: Int? = 1,
    // 加好友需要验证
    val needFriendVerification: Int? = 0,
    // 群邀请需要验证
    val needGroupInviteVerification: Int? = 0,
    // 允许语音通话邀请
    val allowVoiceCallInvitation: Int? = 1,
) {
    /**
     * Example: areaCode "86" or "+86" with phoneNumber "5550100" both give "+86 5550100";
     * removePrefix stops the plus from being doubled.
     */
    val formattedPhone: String?
        get() = if (!areaCode.isNullOrBlank() && !phoneNumber.isNullOrBlank()) {
            "+${areaCode.removePrefix("+")} $phoneNumber"
        } else {
            // Null when either part is null, empty or only whitespace, so no half-formed number is
            // shown.
            null
        }
}
