/*
 * One country entry mapped by Gson from the keys ID, Code, CnName, EnName and TelCode; its
 * properties are mutable and default to 0 or null.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

data class ResCountry(
    @SerializedName("ID")
    var id: Long = 0,
    @SerializedName("Code")
    var code: String? = null,
    @SerializedName("CnName")
    var cnName: String? = null,
    @SerializedName("EnName")
    var enName: String? = null,
    @SerializedName("TelCode")
    var telCode: String? = null
)
