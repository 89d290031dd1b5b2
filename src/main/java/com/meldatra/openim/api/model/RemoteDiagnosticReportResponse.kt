/*
 * Gson-mapped response holding a device status string, null when absent.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class RemoteDiagnosticReportResponse(
    @SerializedName("deviceStatus")
    val deviceStatus: String? = null
)
