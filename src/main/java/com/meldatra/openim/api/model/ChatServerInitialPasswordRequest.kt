/*
 * Gson-mapped request body that carries only the new password to set.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ChatServerInitialPasswordRequest(
    @SerializedName("newPassword") val newPassword: String
)
