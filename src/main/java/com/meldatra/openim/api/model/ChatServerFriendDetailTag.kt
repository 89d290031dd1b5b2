/*
 * Gson-mapped friend tag: a numeric tagID with its display name.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ChatServerFriendDetailTag(
    @SerializedName("tagID") val tagID: Int,
    @SerializedName("tagName") val tagName: String
)
