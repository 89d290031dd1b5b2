/*
 * Body that removes one member from one tag, using capitalized JSON keys.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ChatServerRemoveTagMemberRequest(
    @SerializedName("TagId")
    val tagId: Long,
    @SerializedName("MemberId")
    val memberId: String
)
