package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * 修改标签名称
 */
data class RequestUpdateTag(
    @SerializedName("TagId")
    val tagId: Long,
    @SerializedName("TagName")
    val tagName: String? = null
) : BaseRequest()
