/*
 * Wraps the pending diagnostic task; task stays null when none is returned.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class RemoteDiagnosticPendingResponse(
    @SerializedName("task") val task: RemoteDiagnosticCommandDto? = null
)
