/*
 * Gson model for one user returned by a chat-user search. With nullSafe = false, a JSON null for
 * friendRequestToken is handed to FriendRequestTokenAdapter itself instead of being handled by
 * Gson.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.meldatra.core.entity.kotlin.FriendRequestToken

data class SearchedChatUser(
    @SerializedName("userID") val userID: String,
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("faceURL") val faceURL: String = "",
    @SerializedName("virtualId") val virtualId: String = "",
    @SerializedName("gender") val gender: Int = 0,
    @JsonAdapter(value = FriendRequestTokenAdapter::class, nullSafe = false)
    @SerializedName("friendRequestToken") val friendRequestToken: FriendRequestToken? = null,
)
