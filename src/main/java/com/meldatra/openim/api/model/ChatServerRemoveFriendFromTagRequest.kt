/*
 * Gson body that removes one friend from several tags, given by Long IDs.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Its JSON keys are capitalized.
 */
data class ChatServerRemoveFriendFromTagRequest(
    @SerializedName("FriendId")
    val friendId: String,
    @SerializedName("TagIds")
    val tagIds: List<Long>
)
