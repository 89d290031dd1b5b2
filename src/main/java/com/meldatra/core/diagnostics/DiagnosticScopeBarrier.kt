/*
 * Pairs a fingerprint with a generation for Gson; both are var, so they can change in place.
 */
package com.meldatra.core.diagnostics

import com.google.gson.annotations.SerializedName

internal data class DiagnosticScopeBarrier(
    @SerializedName("fingerprint")
    var fingerprint: String,

    @SerializedName("generation")
    var generation: String
)
