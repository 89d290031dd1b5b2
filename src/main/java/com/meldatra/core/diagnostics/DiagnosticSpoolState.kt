/*
 * Holds the whole spool state in a form Gson can serialize, under fixed JSON names: scope,
 * generation and sequence, a check clock, the last login, the stored events, and two string-keyed
 * maps of switch times and drops.
 */
package com.meldatra.core.diagnostics

import com.google.gson.annotations.SerializedName

/**
 * Both maps are mutable, so a shallow copy of this state shares them and sees later changes to
 * them.
 */
data class DiagnosticSpoolState(
    @SerializedName("version") val version: Int,
    @SerializedName("scope") val scope: DiagnosticScope,
    @SerializedName("generation") val generation: String,
    @SerializedName("sequence") val sequence: Long,
    @SerializedName("checkedAt") val checkedAt: DiagnosticClock,
    @SerializedName("lastLogin") val lastLogin: DiagnosticLastLogin?,
    @SerializedName("events") val events: List<DiagnosticStoredEvent>,
    @SerializedName("switchTimes") val switchTimes: MutableMap<String, Long>,
    @SerializedName("drops") val drops: MutableMap<String, Long>
)
