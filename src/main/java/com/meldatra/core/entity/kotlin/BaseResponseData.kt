/*
 * Gson-mapped response envelope. isSuccess holds only when Code is 0, the default.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/** 通用响应数据 */
open class BaseResponseData(
    @SerializedName("Code") val code: Int = 0,
    @SerializedName("Msg") val msg: String? = null,
) {
    val isSuccess: Boolean get() = code == 0
}
