/*
 * Gson-mapped reply to adding an emoji; either field may be null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class AddCustomEmojiResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("sortOrder") val sortOrder: Int?,
)
