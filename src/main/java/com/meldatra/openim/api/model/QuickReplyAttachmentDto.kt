/*
 * Gson form of a quick reply's attachment; every field is nullable, so readers must check each
 * value.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QuickReplyAttachmentDto(
    @SerializedName("fileUrl") val fileUrl: String?,
    @SerializedName("fileName") val fileName: String?,
    @SerializedName("fileSize") val fileSize: Long?,
    @SerializedName("width") val width: Int?,
    @SerializedName("height") val height: Int?
)
