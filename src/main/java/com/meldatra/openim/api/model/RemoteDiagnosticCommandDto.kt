/*
 * Gson model of a diagnostic task with v, a task id and an expiry, all nullable.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class RemoteDiagnosticCommandDto(
    @SerializedName("v") val v: Int? = null,
    @SerializedName("taskId") val taskId: String? = null,
    @SerializedName("expireAt") val expireAt: Long? = null
)
