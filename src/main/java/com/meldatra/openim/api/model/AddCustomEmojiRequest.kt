/*
 * Gson-mapped request body naming an emoji file by URL, byte size and content type.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class AddCustomEmojiRequest(
    @SerializedName("fileUrl") val fileUrl: String,
    @SerializedName("fileSize") val fileSize: Long,
    @SerializedName("contentType") val contentType: String,
)
