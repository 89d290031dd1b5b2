/*
 * One page of batch-send histories: the total count, plus a histories list that is null when the
 * JSON leaves it out.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class BatchMessageHistoryListResponse(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("histories")
    val histories: List<BatchMessageHistorySummary>? = null
)
