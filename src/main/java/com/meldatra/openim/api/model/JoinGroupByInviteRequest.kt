/*
 * Gson request body: inviteToken is required; requestMessage defaults to an empty string, never
 * null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class JoinGroupByInviteRequest(
    @SerializedName("inviteToken") val inviteToken: String,
    @SerializedName("requestMessage") val requestMessage: String = "",
)
