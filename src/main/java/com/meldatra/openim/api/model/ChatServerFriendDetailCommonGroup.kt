/*
 * Gson-mapped group shared with a friend; faceURL and memberCount have constructor defaults of
 * empty string and zero.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ChatServerFriendDetailCommonGroup(
    @SerializedName("groupID") val groupID: String,
    @SerializedName("groupName") val groupName: String,
    @SerializedName("faceURL") val faceURL: String = "",
    @SerializedName("memberCount") val memberCount: Int = 0
)
