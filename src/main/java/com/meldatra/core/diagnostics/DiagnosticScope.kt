/*
 * Names the brand, environment and optional organization that diagnostics belong to, serialized by
 * Gson under the same names.
 */
package com.meldatra.core.diagnostics

import com.google.gson.annotations.SerializedName

data class DiagnosticScope(
    @SerializedName("brand")
    val brand: String,

    @SerializedName("environment")
    val environment: String,

    @SerializedName("organization")
    val organization: String?
)
