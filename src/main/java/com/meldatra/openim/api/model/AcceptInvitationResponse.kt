/*
 * Gson-mapped reply to accepting an invitation; awaitingAdminApproval is false unless sent.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class AcceptInvitationResponse(
    @SerializedName("awaitingAdminApproval")
    val awaitingAdminApproval: Boolean = false
)
