/*
 * Gson-mapped reply holding only orgCode, null when the JSON omits it.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class InviteResolveResponse(
    @SerializedName("orgCode") val orgCode: String? = null,
)
