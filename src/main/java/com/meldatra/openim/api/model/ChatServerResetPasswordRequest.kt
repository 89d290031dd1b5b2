/*
 * Password reset body: a verification code and a new password, plus an optional area code, phone
 * number or email.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * verifyCode and password are required and non-null.
 */
data class ChatServerResetPasswordRequest(
    @SerializedName("areaCode")
    val areaCode: String? = null,
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("verifyCode")
    val verifyCode: String,
    @SerializedName("password")
    val password: String
)
