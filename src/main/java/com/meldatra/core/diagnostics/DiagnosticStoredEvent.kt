/*
 * Describes one stored diagnostic event for Gson. Some JSON keys differ from the property names,
 * such as payload for localPayload and at for enqueuedAt.
 */
package com.meldatra.core.diagnostics

import com.google.gson.annotations.SerializedName

data class DiagnosticStoredEvent(
    @SerializedName("id") val eventId: String,
    @SerializedName("sourceId") val sourceEventId: String?,
    @SerializedName("kind") val kind: String,
    @SerializedName("payload") val localPayload: String,
    @SerializedName("identity") val identity: DiagnosticIdentity,
    @SerializedName("at") val enqueuedAt: DiagnosticClock,
    @SerializedName("age") val ageMillis: Long,
    @SerializedName("sequence") val sequence: Long
)
