/*
 * Holds the tokens and profile fields returned by login, mapped from JSON keys through Gson
 * annotations. The three token strings default to empty, and the optional fields default to null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * OpenIM 登录凭证。
 *
 * toString 不输出凭证内容。
 */
data class LoginCertificate(
    @SerializedName("userID") val userID: String = "",
    @SerializedName("imToken") val imToken: String = "",
    @SerializedName("chatToken") val chatToken: String = "",
    /** 登录回显，可缺省为 null。 */
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("faceURL") val faceURL: String? = null,
    /** 注册流程的下一步引导，可缺省为 null。 */
    @SerializedName("nextStep") val nextStep: String? = null,
    /** 继续注册用的 token，可为 null。 */
    @SerializedName("registrationToken") val registrationToken: String? = null,
    /** [registrationToken] 的到期时间。 */
    @SerializedName("registrationTokenExpiresAt") val registrationTokenExpiresAt: Long? = null,
) {
    /**
     * The fixed text keeps tokens out of logs by replacing the data class's generated listing of
     * fields.
     */
    override fun toString(): String = "LoginCertificate(redacted)"
}
