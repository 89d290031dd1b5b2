package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Chat Server 验证码验证请求
 */
data class ChatServerVerifyCodeRequest(
    @SerializedName("areaCode")
    val areaCode: String? = null,
    
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,
    
    @SerializedName("email")
    val email: String? = null,
    
    @SerializedName("verifyCode")
    val verifyCode: String,
    
    @SerializedName("usedFor")
    val usedFor: Int
)
