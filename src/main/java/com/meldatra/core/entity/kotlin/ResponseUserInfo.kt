package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * 用户信息响应
 */
data class ResponseUserInfo(
    @SerializedName("UserInfo")
    var userInfo: UserInfo? = null
) : BaseResponseData()
