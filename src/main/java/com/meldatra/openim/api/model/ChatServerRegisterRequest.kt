/*
 * Registration request body: a verify code and a RegisterUser, plus an optional invite code,
 * registration token and device ID. It is sent with PLATFORM_ANDROID and autoLogin true unless the
 * caller overrides them.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only verifyCode and user have no defaults, so every caller must pass them, even when verifyCode
 * is null.
 */
data class ChatServerRegisterRequest(
    @SerializedName("verifyCode")
    val verifyCode: String?,
    @SerializedName("platform")
    val platform: Int = PLATFORM_ANDROID,
    @SerializedName("autoLogin")
    val autoLogin: Boolean = true,
    @SerializedName("inviteCode")
    val inviteCode: String? = null,
    @SerializedName("user")
    val user: RegisterUser,
    @SerializedName("registrationToken")
    val registrationToken: String? = null,
    @SerializedName("deviceID")
    val deviceID: String? = null
) {
    // Field values are deliberately left out of the string form
    override fun toString(): String = "ChatServerRegisterRequest(redacted)"
}
