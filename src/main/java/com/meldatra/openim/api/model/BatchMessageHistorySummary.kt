/*
 * One stored batch send as Gson reads it, with its send and completion times, target counts,
 * content type and optional summary, raw content, targets and ex.
 */
package com.meldatra.openim.api.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so fields missing from the JSON keep their defaults, and callers
 * must check the nullable fields.
 */
data class BatchMessageHistorySummary(
    @SerializedName("historyID")
    val historyID: String = "",
    @SerializedName("sendTime")
    val sendTime: Long = 0L,
    @SerializedName("completedTime")
    val completedTime: Long = 0L,
    @SerializedName("targetCount")
    val targetCount: Int = 0,
    @SerializedName("userTargetCount")
    val userTargetCount: Int = 0,
    @SerializedName("groupTargetCount")
    val groupTargetCount: Int = 0,
    @SerializedName("contentType")
    val contentType: Int = 0,
    @SerializedName("summary")
    val summary: String? = null ,
    @SerializedName("content")
    val content: JsonObject? = null,
    @SerializedName("targets")
    val targets: List<BatchMessageTarget>? = null,
    @SerializedName("ex")
    val ex: String? = null
)
