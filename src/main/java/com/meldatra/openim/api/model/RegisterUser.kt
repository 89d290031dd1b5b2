/*
 * Registration body keyed by nickname, area code and phone number; password defaults to null and
 * may be left out.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class RegisterUser(
    @SerializedName("password") val password: String? = null,
    @SerializedName("nickname") val nickname: String,
    @SerializedName("areaCode") val areaCode: String,
    @SerializedName("phoneNumber") val phoneNumber: String,
)
