/*
 * Request body saving a quick reply, with expected revision, a nullable id and category, and typed
 * content.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Nothing here ties type to text or attachment; either may be null, so callers pick which to fill.
 */
data class SaveQuickReplyRequest(
    @SerializedName("expectedRevision")
    val expectedRevision: Long,
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("categoryId")
    val categoryId: String?,
    @SerializedName("type")
    val type: String,
    @SerializedName("text")
    val text: String?,
    @SerializedName("attachment")
    val attachment: QuickReplyAttachmentRequest?
)
