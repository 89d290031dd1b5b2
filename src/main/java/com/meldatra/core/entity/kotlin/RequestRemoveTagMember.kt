package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * 从标签中移除成员
 */
data class RequestRemoveTagMember(
    @SerializedName("tagId")
    val tagId: Long,
    @SerializedName("memberId")
    val memberId: Long
) : BaseRequest()
