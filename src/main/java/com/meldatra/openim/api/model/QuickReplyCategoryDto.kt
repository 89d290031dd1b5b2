/*
 * Gson form of a quick-reply category; its id, name and sort order may each be null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QuickReplyCategoryDto(
    @SerializedName("id") val id: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("sortOrder") val sortOrder: Int?
)
