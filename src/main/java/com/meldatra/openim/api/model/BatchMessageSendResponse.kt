/*
 * Outcome of a batch send: its historyID, which the history list and delete requests also use, the
 * total target count and its user and group split, and an aggregateStatus string, all defaulted
 * when the JSON omits them.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class BatchMessageSendResponse(
    @SerializedName("historyID")
    val historyID: String = "",
    @SerializedName("targetCount")
    val targetCount: Int = 0,
    @SerializedName("userTargetCount")
    val userTargetCount: Int = 0,
    @SerializedName("groupTargetCount")
    val groupTargetCount: Int = 0,
    @SerializedName("aggregateStatus")
    val aggregateStatus: String = ""
)
