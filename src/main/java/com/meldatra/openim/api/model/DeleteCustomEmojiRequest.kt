package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 删除自定义表情请求（支持批量）
 */
data class DeleteCustomEmojiRequest(
    @SerializedName("ids")
    val ids: List<String>
)
