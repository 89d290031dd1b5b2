/*
 * Gson form of one quick reply, nesting an optional QuickReplyAttachmentDto next to its text and
 * sort order; every field is nullable, so callers must check each.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QuickReplyItemDto(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("categoryId") val categoryId: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("text") val text: String?,
    @SerializedName("attachment") val attachment: QuickReplyAttachmentDto?,
    @SerializedName("sortOrder") val sortOrder: Int?
)
