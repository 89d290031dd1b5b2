package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 群邀请的 JSON 形态. 序列化字段统一 camelCase.
 *
 * 展示用字段 (群名 / 头像 / 昵称) 可能缺失, 但 inviterUserID/inviteeUserID 永远有.
 */
data class GroupInvitationDto(
    @SerializedName("invitationID") val invitationID: String,
    @SerializedName("groupID") val groupID: String,
    @SerializedName("groupName") val groupName: String? = null,
    @SerializedName("groupFaceURL") val groupFaceURL: String? = null,
    @SerializedName("inviterUserID") val inviterUserID: String,
    @SerializedName("inviterNickname") val inviterNickname: String? = null,
    @SerializedName("inviterFaceURL") val inviterFaceURL: String? = null,
    @SerializedName("inviteeUserID") val inviteeUserID: String,
    @SerializedName("inviteeNickname") val inviteeNickname: String? = null,
    @SerializedName("inviteeFaceURL") val inviteeFaceURL: String? = null,
    @SerializedName("status") val status: Int,
    @SerializedName("createdAt") val createdAt: Long = 0L,
    @SerializedName("expiresAt") val expiresAt: Long = 0L,
    @SerializedName("handledAt") val handledAt: Long? = null,
)
