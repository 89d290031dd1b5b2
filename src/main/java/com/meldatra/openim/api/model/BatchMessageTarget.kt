/*
 * Gson-mapped batch message target: type and id default to empty strings, and name defaults to
 * null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class BatchMessageTarget(
    @SerializedName("type") val type: String = "",
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String? = null
)
