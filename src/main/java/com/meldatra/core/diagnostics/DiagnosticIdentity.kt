/*
 * Describes who diagnostics refer to, with Gson keys chat, org, authenticated, source and session.
 * Every parameter has a default, so Kotlin emits a no-arg constructor and fields missing from the
 * JSON keep these defaults.
 */
package com.meldatra.core.diagnostics

import com.google.gson.annotations.SerializedName

data class DiagnosticIdentity(
    @SerializedName("chat")
    val chatNumber: String? = null,

    @SerializedName("org")
    val organization: String? = null,

    @SerializedName("authenticated")
    val authenticated: Boolean = false,

    @SerializedName("source")
    val source: String = "none",

    @SerializedName("session")
    val sessionGeneration: String? = null
)
