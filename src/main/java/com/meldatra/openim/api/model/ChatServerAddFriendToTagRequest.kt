package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/** Adds one friend to one or more tags. */
data class ChatServerAddFriendToTagRequest(
    @SerializedName("FriendId") val friendId: String,
    @SerializedName("TagIds") val tagIds: List<Long>
)
