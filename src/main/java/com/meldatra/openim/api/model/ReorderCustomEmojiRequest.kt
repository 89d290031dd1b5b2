/*
 * Request body carrying an ordered list of custom emoji IDs under "ids".
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ReorderCustomEmojiRequest(
    @SerializedName("ids")
    val ids: List<String>
)
