package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 提交意见反馈请求
 */
data class FeedbackSubmitRequest(
    @SerializedName("content")
    val content: String,
    
    @SerializedName("contact")
    val contact: String? = null,
    
    @SerializedName("imageUrls")
    val imageUrls: List<String>? = null,
    
    @SerializedName("deviceInfo")
    val deviceInfo: String? = null,
    
    @SerializedName("appVersion")
    val appVersion: String? = null,
    
    @SerializedName("osVersion")
    val osVersion: String? = null
)
