/*
 * Gson reads the batch-message settings into this class; since every property has a default,
 * fields missing from the JSON stay false, 0 or null.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class BatchMessageConfigResponse(
    @SerializedName("enabled")
    val enabled: Boolean = false,
    @SerializedName("maxTargets")
    val maxTargets: Int = 0,
    @SerializedName("supportedContentTypes")
    val supportedContentTypes: List<Int>? = null
)
