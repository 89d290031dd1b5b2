package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Base response envelope carrying an error code and error messages.
 */
open class ChatServerBaseResponse(
    @SerializedName("errCode") val errCode: Int = 0,
    @SerializedName("errMsg") val errMsg: String = "",
    @SerializedName("errDlt") val errDlt: String = "",
) {
    /**
     * Only errCode decides success; any non-zero code is a failure even when both messages are
     * empty.
     */
    val isSuccess get() = errCode == 0

    /** Short display message, preferring errDlt when it is not empty. */
    val displayError: String
        get() = errDlt.ifEmpty { errMsg }
}
