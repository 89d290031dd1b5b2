/*
 * Carries a list of custom emoji items and a limit, which default to empty and 20.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class GetCustomEmojiListResponse(
    @SerializedName("items")
    val items: List<CustomEmojiInfo> = emptyList(),
    @SerializedName("limit")
    val limit: Int = 20
)
