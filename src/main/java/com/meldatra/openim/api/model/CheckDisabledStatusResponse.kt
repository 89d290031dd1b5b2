package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 检查用户禁用状态响应
 */
data class CheckDisabledStatusResponse(
    @SerializedName("disabledUserIDs")
    val disabledUserIDs: List<String>? = null
)
