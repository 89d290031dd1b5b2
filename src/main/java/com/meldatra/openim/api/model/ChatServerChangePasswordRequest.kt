package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 修改密码请求模型
 */
data class ChatServerChangePasswordRequest(
    @SerializedName("userID") val userID: String?,
    @SerializedName("currentPassword") val currentPassword: String?,
    @SerializedName("newPassword") val newPassword: String,
    @SerializedName("confirmPassword") val confirmPassword: String
)
