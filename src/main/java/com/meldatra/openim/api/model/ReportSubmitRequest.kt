/*
 * Request body for submitting a report, each field written under its SerializedName key.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only reportType, reason and description are required; the four target IDs are nullable and
 * imageUrls defaults to an empty list.
 */
data class ReportSubmitRequest(
    @SerializedName("reportType")
    val reportType: Int,
    @SerializedName("reportedUserID")
    val reportedUserID: String? = null,
    @SerializedName("groupID")
    val groupID: String? = null,
    @SerializedName("conversationID")
    val conversationID: String? = null,
    @SerializedName("clientMsgID")
    val clientMsgID: String? = null,
    @SerializedName("reason")
    val reason: Int,
    @SerializedName("description")
    val description: String,
    @SerializedName("imageUrls")
    val imageUrls: List<String> = emptyList()
)
