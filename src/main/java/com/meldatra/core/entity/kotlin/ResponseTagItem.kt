/*
 * Describes one tag from a JSON response, with its id, name, count and optional members, plus four
 * local UI flags.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * All properties are val, so toggling a flag means building a new instance, for example with
 * copy(isSelected = true).
 */
data class ResponseTagItem(
    @SerializedName("Id")
    val id: Int,

    @SerializedName("TagName")
    val tagName: String,

    @SerializedName("TagCount")
    val tagCount: Int,

    @SerializedName("TagMember")
    val tagMember: List<ResponseTagMember>? = null,

    /** 本地UI状态：是否选中 */
    val isSelected: Boolean = false,

    /** 本地UI状态：是否为新创建的标签 */
    val isNewTag: Boolean = false,

    /** 本地UI状态：是否可移除 */
    val isRemovable: Boolean = false,
    /** 本地UI状态：是否待处理 */
    val isPending: Boolean = false
)
