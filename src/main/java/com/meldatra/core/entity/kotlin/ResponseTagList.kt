package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * 标签列表响应
 */
data class ResponseTagList(
    @SerializedName("Data")
    val data: ResponseTagInfo? = null
) : BaseResponseData()
