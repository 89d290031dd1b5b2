/*
 * One search result page: matched users plus total, defaulting to empty and 0.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class SearchUserChatResponse(
    @SerializedName("users")
    val users: List<SearchedChatUser> = emptyList(),
    @SerializedName("total")
    val total: Int = 0
)
