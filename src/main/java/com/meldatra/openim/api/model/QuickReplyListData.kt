/*
 * Holds a Gson-mapped quick-reply list payload: a revision, a count and limits, plus the category
 * and item lists.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a JSON key the server omits reads as null.
 */
data class QuickReplyListData(
    @SerializedName("revision") val revision: Long?,
    @SerializedName("count") val count: Int?,
    @SerializedName("limit") val limit: Int?,
    @SerializedName("maxFileSizeMB") val maxFileSizeMB: Int?,
    @SerializedName("textMaxLength") val textMaxLength: Int?,
    @SerializedName("categoryNameMaxLength") val categoryNameMaxLength: Int?,
    @SerializedName("categories") val categories: List<QuickReplyCategoryDto>?,
    @SerializedName("items") val items: List<QuickReplyItemDto>?
)
