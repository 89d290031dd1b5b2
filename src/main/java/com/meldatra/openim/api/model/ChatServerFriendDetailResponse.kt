/*
 * Gson-mapped friend profile that joins identity fields, attached tags and one page of groups the
 * friend has in common.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ChatServerFriendDetailResponse(
    @SerializedName("userID") val userID: String = "",
    @SerializedName("faceURL") val faceURL: String = "",
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("remark") val remark: String = "",
    @SerializedName("virtualId") val virtualId: String = "",
    @SerializedName("tags") val tags: List<ChatServerFriendDetailTag> = emptyList(),
    @SerializedName("commonGroups")
    val commonGroups: List<ChatServerFriendDetailCommonGroup> = emptyList(),
    @SerializedName("commonGroupsPage") val commonGroupsPage: Int = 1,
    @SerializedName("commonGroupsPageSize") val commonGroupsPageSize: Int = 20,
    @SerializedName("commonGroupsHasMore") val commonGroupsHasMore: Boolean = false
)
