package com.meldatra.core.remotediagnostic

import com.google.gson.annotations.SerializedName

/**
 * 留存 ownerUserId、taskId、expireAt 和 done 四个必要字段。
 */
data class RemoteDiagnosticTask(
    @SerializedName("ownerUserId") val ownerUserId: String,
    @SerializedName("taskId") val taskId: String,
    @SerializedName("expireAt") val expireAt: Long,
    @SerializedName("done") val done: Boolean = false,
)
