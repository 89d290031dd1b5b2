/*
 * Gson-mapped business account status reply in which every field is nullable and defaults to null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Tier, period and expiry are kept as plain strings and are not parsed here.
 */
data class BusinessAccountStatusResponse(
    @SerializedName("enabled") val enabled: Boolean? = null,
    @SerializedName("isBusiness") val isBusiness: Boolean? = null,
    @SerializedName("tierId") val tierId: String? = null,
    @SerializedName("tierName") val tierName: String? = null,
    @SerializedName("period") val period: String? = null,
    @SerializedName("expiresOn") val expiresOn: String? = null,
    @SerializedName("enabledFeatures") val enabledFeatures: List<String>? = null
)
