package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Adds multiple members to a tag.
 */
data class ChatServerAddTagMembersRequest(
    @SerializedName("TagId") val tagId: Long,
    @SerializedName("MemberIds") val memberIds: List<String>
)
