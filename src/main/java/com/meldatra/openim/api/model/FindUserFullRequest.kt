package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 批量获取完整用户信息请求
 */
data class FindUserFullRequest(
    @SerializedName("userIDs")
    val userIDs: List<String>
)
