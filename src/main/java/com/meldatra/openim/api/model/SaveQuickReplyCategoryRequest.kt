/*
 * Request body saving a quick-reply category, sending an expected revision along with a name and a
 * nullable id.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class SaveQuickReplyCategoryRequest(
    @SerializedName("expectedRevision")
    val expectedRevision: Long,
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String
)
