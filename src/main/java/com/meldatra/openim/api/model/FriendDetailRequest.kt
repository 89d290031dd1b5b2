/*
 * Gson request body for one friend's details, with common groups paged from page 1, 20 per page.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class FriendDetailRequest(
    @SerializedName("friendUserID") val friendUserID: String,
    @SerializedName("commonGroupsPage") val commonGroupsPage: Int = 1,
    @SerializedName("commonGroupsPageSize") val commonGroupsPageSize: Int = 20
)
