/*
 * Login request body for the chat server, with each property serialized by Gson under the JSON key
 * given in its @SerializedName.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * The identity and credential fields all default to null, so callers set only the ones they use;
 * platform defaults to PLATFORM_ANDROID, which is 2.
 */
data class ChatServerLoginRequest(
    @SerializedName("areaCode")
    val areaCode: String? = null,
    @SerializedName("phoneNumber")
    val phoneNumber: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("password")
    val password: String? = null,
    @SerializedName("verifyCode")
    val verifyCode: String? = null,
    @SerializedName("platform")
    val platform: Int = PLATFORM_ANDROID,
    @SerializedName("usedFor")
    val usedFor: Int? = null,
    @SerializedName("deviceID")
    val deviceID: String? = null
)
