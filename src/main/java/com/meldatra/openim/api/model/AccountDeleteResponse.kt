/*
 * Gson-mapped reply to a deletion request, giving its requestId and scheduledTime as a Long.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class AccountDeleteResponse(
    @SerializedName("requestId")
    val requestId: String = "",

    @SerializedName("scheduledTime")
    val scheduledTime: Long = 0L
)
