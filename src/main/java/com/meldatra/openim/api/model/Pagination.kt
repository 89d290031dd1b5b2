package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 通用分页请求参数。
 */
data class Pagination(
    @SerializedName("pageNumber") val pageNumber: Int = 1,
    @SerializedName("showNumber") val showNumber: Int = 20,
)
