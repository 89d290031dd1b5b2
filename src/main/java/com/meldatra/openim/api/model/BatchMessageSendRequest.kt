/*
 * Request body that sends one message to a list of targets, with the raw content JsonObject next
 * to its integer contentType.
 */
package com.meldatra.openim.api.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Only ex has a default and a nullable type, so targets, contentType and content must always be
 * supplied.
 */
data class BatchMessageSendRequest(
    @SerializedName("targets")
    val targets: List<BatchMessageTarget>,
    @SerializedName("contentType")
    val contentType: Int,
    @SerializedName("content")
    val content: JsonObject,
    @SerializedName("ex")
    val ex: String? = null
)
