package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * Flat form of a push payload body: every field any [FcmMessage] kind carries, plus [type] (the
 * outer Type, copied into the body) that tells which kind it is.
 */
data class FcmMessageWrapper(
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("callerId")
    val callerId: Long = 0,
    @SerializedName("chatSessionId")
    val chatSessionId: Long = 0,
    @SerializedName("groupId")
    val groupId: Long = 0,
    @SerializedName("messageId")
    val messageId: Long = 0,
    @SerializedName("applicationId")
    val applicationId: Long = 0,
    @SerializedName("channelName")
    val channelName: String? = null,
    @SerializedName("agoraToken")
    val agoraToken: String? = null,
    @SerializedName("agora_Token")
    val groupAgoraToken: String? = null,
    @SerializedName("NickName")
    val nickName: String? = null,
    @SerializedName("HeadImage")
    val headImage: String? = null,
    @SerializedName("groupName")
    val groupName: String? = null,
    @SerializedName("groupImage")
    val groupImage: String? = null,
    @SerializedName("expireTime")
    val expireTime: Long = 0,
) {
    /** The message of the kind [type] names (case-insensitive, with or without "Message"); null for any other type. */
    fun toFcmMessage(): FcmMessage? = when (type?.lowercase()?.removeSuffix("message")) {
        "call" -> FcmMessage.CallMessage(
            callerId, chatSessionId, channelName.orEmpty(), agoraToken.orEmpty(),
            nickName.orEmpty(), headImage.orEmpty(), expireTime
        )
        "chat" -> FcmMessage.ChatMessage(chatSessionId, messageId)
        "friendrequest" -> FcmMessage.FriendRequestMessage(applicationId)
        "groupcall" -> FcmMessage.GroupCallMessage(
            callerId, groupId, channelName.orEmpty(), (groupAgoraToken ?: agoraToken).orEmpty(),
            groupName.orEmpty(), groupImage.orEmpty(), expireTime
        )
        "groupchat" -> FcmMessage.GroupChatMessage(groupId, messageId)
        else -> null
    }
}
