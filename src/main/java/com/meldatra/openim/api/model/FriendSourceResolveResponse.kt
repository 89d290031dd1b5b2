/*
 * Gson response carrying the resolved userID and its friend request token.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.meldatra.core.entity.kotlin.FriendRequestToken

data class FriendSourceResolveResponse(
    @SerializedName("userID") val userID: String? = null,
    @JsonAdapter(FriendRequestTokenAdapter::class, nullSafe = false)
    @SerializedName("friendRequestToken") val friendRequestToken: FriendRequestToken? = null
)
