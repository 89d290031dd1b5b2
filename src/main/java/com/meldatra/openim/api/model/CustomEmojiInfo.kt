package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 自定义表情信息
 */
data class CustomEmojiInfo(
    @SerializedName("id")
    val id: String,
    
    @SerializedName("fileUrl")
    val fileUrl: String,
    
    @SerializedName("contentType")
    val contentType: String,
    
    @SerializedName("sortOrder")
    val sortOrder: Int,
    
    @SerializedName("createdAt")
    val createdAt: String? = null
)
