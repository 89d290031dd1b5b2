/*
 * Gson request body naming a friend source by sourceType, with optional group, target user,
 * conversation and seq fields that default to null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class FriendSourceResolveRequest(
    @SerializedName("sourceType") val sourceType: String,
    @SerializedName("groupID") val groupID: String? = null,
    @SerializedName("targetUserID") val targetUserID: String? = null,
    @SerializedName("conversationID") val conversationID: String? = null,
    @SerializedName("seq") val seq: Long? = null
)
