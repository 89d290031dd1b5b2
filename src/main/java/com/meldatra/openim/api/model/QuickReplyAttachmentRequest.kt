/*
 * Attachment sent in a quick-reply request: file URL and name are required, width and height may
 * be null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QuickReplyAttachmentRequest(
    @SerializedName("fileUrl") val fileUrl: String,
    @SerializedName("fileName") val fileName: String,
    @SerializedName("width") val width: Int?,
    @SerializedName("height") val height: Int?
)
