/*
 * Paged keyword search request for users; page defaults to 1, pageSize to 20.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class SearchUserChatRequest(
    @SerializedName("keyword")
    val keyword: String,
    @SerializedName("page")
    val page: Int = 1,
    @SerializedName("pageSize")
    val pageSize: Int = 20
)
