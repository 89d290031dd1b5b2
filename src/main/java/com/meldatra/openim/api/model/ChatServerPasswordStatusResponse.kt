/*
 * Gson response reporting whether a password is set.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Stays null when the response lacks the key.
 */
data class ChatServerPasswordStatusResponse(
    @SerializedName("isPasswordSet")
    val isPasswordSet: Boolean? = null
)
