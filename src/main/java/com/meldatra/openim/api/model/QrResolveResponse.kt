package com.meldatra.openim.api.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.meldatra.core.entity.kotlin.FriendRequestToken

/**
 * 二维码解析结果
 */
data class QrResolveResponse(
    @SerializedName("type") val type: String = "",
    @SerializedName("userID") val userID: String? = null,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("faceURL") val faceURL: String? = null,
    @SerializedName("isFriend") val isFriend: Boolean = false,
    @SerializedName("groupID") val groupID: String? = null,
    @SerializedName("groupName") val groupName: String? = null,
    @SerializedName("memberCount") val memberCount: Int = 0,
    @SerializedName("needVerification") val needVerification: Int = 0,
    @SerializedName("isMember") val isMember: Boolean = false,
    @SerializedName("virtualId") val virtualId: String? = null,
    @SerializedName("friendRequestToken")
    @JsonAdapter(value = FriendRequestTokenAdapter::class, nullSafe = false)
    val friendRequestToken: FriendRequestToken? = null
)
