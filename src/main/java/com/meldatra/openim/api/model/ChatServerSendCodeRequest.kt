/*
 * Gson request model whose JSON keys match the property names.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * usedFor is the only property without a default, so every caller must pass it.
 */
data class ChatServerSendCodeRequest(
    @SerializedName("areaCode") val areaCode: String? = null,
    @SerializedName("phoneNumber") val phoneNumber: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("usedFor") val usedFor: Int
)
