/*
 * Holds one timestamp pair plus boot id, which Gson serializes under the short keys utc, elapsed
 * and boot.
 */
package com.meldatra.core.diagnostics

import com.google.gson.annotations.SerializedName

data class DiagnosticClock(
    @SerializedName("utc")
    val utcMillis: Long,

    @SerializedName("elapsed")
    val elapsedMillis: Long,

    @SerializedName("boot")
    val boot: String
)
