/*
 * Gson-serialized body for an account deletion request, sending password, verifyCode and reason as
 * JSON string fields.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class AccountDeleteRequest(
    @SerializedName("password")
    val password: String = "",

    @SerializedName("verifyCode")
    val verifyCode: String = "",

    @SerializedName("reason")
    val reason: String = ""
)
