/*
 * Gson-mapped status of a pending account deletion, with hasPending false when the JSON omits it.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class AccountDeleteStatusResponse(
    @SerializedName("hasPending")
    val hasPending: Boolean = false,

    @SerializedName("requestId")
    val requestId: String? = null,

    @SerializedName("reason")
    val reason: String? = null,

    @SerializedName("requestTime")
    val requestTime: Long? = null,

    @SerializedName("scheduledTime")
    val scheduledTime: Long? = null
)
