/*
 * Optional device status and expiry returned after a diagnostic acknowledgement.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class RemoteDiagnosticAckResponse(
    @SerializedName("deviceStatus") val deviceStatus: String? = null,
    @SerializedName("expireAt") val expireAt: Long? = null
)
