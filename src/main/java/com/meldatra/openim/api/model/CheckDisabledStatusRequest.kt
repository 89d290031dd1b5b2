package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 检查用户禁用状态请求
 */
data class CheckDisabledStatusRequest(
    @SerializedName("operationID")
    val operationID: String,
    
    @SerializedName("userIDs")
    val userIDs: List<String>
)
