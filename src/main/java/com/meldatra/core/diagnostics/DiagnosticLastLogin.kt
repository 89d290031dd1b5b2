/*
 * Records the chat and organization of a login with its clock snapshot; ageMillis is 0 unless
 * given.
 */
package com.meldatra.core.diagnostics

import com.google.gson.annotations.SerializedName

data class DiagnosticLastLogin(
    @SerializedName("chat")
    val chatNumber: String,

    @SerializedName("org")
    val organization: String,

    @SerializedName("at")
    val at: DiagnosticClock,

    @SerializedName("age")
    val ageMillis: Long = 0L
)
