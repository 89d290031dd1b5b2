package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 批量获取完整用户信息响应
 */
data class FindUserFullResponse(
    @SerializedName("users")
    val users: List<FullUserInfo> = emptyList()
)
