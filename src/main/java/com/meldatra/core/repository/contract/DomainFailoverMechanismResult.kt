/*
 * Immutable outcome of one failover check: pass and restore flags, source, target and active
 * domains, failure count, breaker state, a timeline of strings and per-domain probe results.
 */
package com.meldatra.core.repository.contract

data class DomainFailoverMechanismResult(
    val schemaVersion: Int,
    val domainType: String,
    val trigger: String,
    val passed: Boolean,
    val from: String,
    val to: String,
    val timeline: List<String>,
    val failureCount: Int,
    val breakerState: String,
    val probeResults: List<DomainProbeResult>,
    val activeDomain: String,
    val observedSwitchUnixMs: Long,
    val restoreSucceeded: Boolean,
    val restoredDomain: String,
    val failureReasonCode: String
)
