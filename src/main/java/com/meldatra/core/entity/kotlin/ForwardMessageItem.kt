/*
 * Describes one message to forward; Gson maps the three IDs, and both Gson and Java serialization
 * skip the @Transient client IDs.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ForwardMessageItem(
    @SerializedName("ChatSessionID") val chatSessionID: Long = 0,
    @SerializedName("GroupID") val groupID: Long = 0,
    @SerializedName("ChatID") val chatID: Long = 0,
    @Transient val clientMsgID: String? = null,
    @Transient val conversationID: String? = null
) : Serializable
