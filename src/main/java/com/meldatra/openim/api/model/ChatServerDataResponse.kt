package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 带数据的响应模型
 */
class ChatServerDataResponse<T>(
    errCode: Int = 0,
    errMsg: String = "",
    errDlt: String = "",
    @SerializedName("data") val data: T? = null
) : ChatServerBaseResponse(errCode, errMsg, errDlt)
