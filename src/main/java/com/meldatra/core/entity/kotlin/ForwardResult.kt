/*
 * Holds a forward outcome read by Gson: chat, session, group and collect IDs, an optional error
 * and per-user and per-group results.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ForwardResult(
    @SerializedName("ChatID") val chatID: Long = 0,
    @SerializedName("ChatSessionID") val chatSessionID: Long = 0,
    @SerializedName("GroupID") val groupID: Long = 0,
    @SerializedName("CollectID") val collectID: Long = 0,
    @SerializedName("Error") val error: String? = null,
    @SerializedName("UserResults") val userResults: List<UserForwardResult>? = null,
    @SerializedName("GroupResults") val groupResults: List<GroupForwardResult>? = null
) : Serializable
