/*
 * Request body acknowledging a remote diagnostic task by its id, with the device's id, platform
 * id, model, OS, app and SDK versions attached.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class RemoteDiagnosticAckRequest(
    @SerializedName("taskId") val taskId: String,
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("platformId") val platformId: Int,
    @SerializedName("deviceModel") val deviceModel: String,
    @SerializedName("osVersion") val osVersion: String,
    @SerializedName("appVersion") val appVersion: String,
    @SerializedName("sdkVersion") val sdkVersion: String
)
