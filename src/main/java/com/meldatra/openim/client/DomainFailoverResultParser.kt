/*
 * Parses a JSON diagnostic report of a domain failover into a DomainFailoverMechanismResult and
 * checks it against the rules for the given domain type. The header fields are checked first, and
 * then every field is read into the result. A missing key or a wrongly typed value makes org.json
 * throw JSONException, and a failed check throws IllegalArgumentException. A report not marked
 * passed is returned unchecked. A passed report must show a switch between two domains, checked by
 * timeline and failure count for API and WEB_SOCKET, or by health probes for other types.
 */
package com.meldatra.openim.client

import com.meldatra.core.repository.contract.DomainFailoverMechanismResult
import com.meldatra.core.repository.contract.DomainFailoverType
import com.meldatra.core.repository.contract.DomainProbeResult
import org.json.JSONArray
import org.json.JSONObject

object DomainFailoverResultParser {
    fun parse(type: DomainFailoverType, raw: String): DomainFailoverMechanismResult {
        val json = JSONObject(raw)
        val schemaVersion = json.getInt("schemaVersion")
        // Only schema versions 2 and 3 are accepted; for transport types, version 2 is held to a
        // fixed timeline further down.
        require(schemaVersion == 2 || schemaVersion == 3) { "Unsupported diagnostic schema" }
        require(json.getString("domainType") == type.sdkValue) { "Unexpected diagnostic domain type" }
        // API and WEB_SOCKET reports must come from a transport failure; every other type must
        // come from a health probe.
        val transportBased = type == DomainFailoverType.API || type == DomainFailoverType.WEB_SOCKET
        require(json.getString("trigger") == if (transportBased) "transportFailure" else "healthProbe") {
            "Unexpected diagnostic trigger"
        }
        val probeResults = json.getJSONArray("probeResults")
        val result = DomainFailoverMechanismResult(
            schemaVersion,
            json.getString("domainType"),
            json.getString("trigger"),
            json.getBoolean("passed"),
            json.getString("from"),
            json.getString("to"),
            json.getJSONArray("timeline").toStringList(),
            json.getInt("failureCount"),
            json.getString("breakerState"),
            List(probeResults.length()) { index ->
                val probe = probeResults.getJSONObject(index)
                DomainProbeResult(
                    probe.getString("domain"),
                    probe.getBoolean("healthy"),
                    probe.getLong("latencyMs"),
                    probe.getString("failureReasonCode")
                )
            },
            json.getString("activeDomain"),
            json.getLong("observedSwitchUnixMs"),
            json.getBoolean("restoreSucceeded"),
            json.getString("restoredDomain"),
            json.getString("failureReasonCode")
        )
        // A failed run is returned as read, so its from, to and timeline are never checked.
        if (!result.passed) return result

        // A passed run must name two distinct, non-blank domains, and it must end restored on and
        // active on the target domain.
        require(result.from.isNotBlank() && result.to.isNotBlank() && result.from != result.to)
        require(result.restoreSucceeded && result.restoredDomain == result.to)
        require(result.failureReasonCode == "NONE" && result.activeDomain == result.to)
        if (transportBased) {
            require(result.observedSwitchUnixMs > 0L)
            if (schemaVersion == 2) {
                // Version 2 expects three entries on the source and then the switch, e.g. from "a"
                // to "b" gives [a, a, a, b].
                require(result.timeline == listOf(result.from, result.from, result.from, result.to))
                require(result.failureCount == 3 && result.breakerState == "OPEN")
            } else {
                // Version 3 allows any timeline of at least two entries, as long as it starts at
                // from and ends at to.
                require(result.timeline.size >= 2)
                require(result.timeline.first() == result.from && result.timeline.last() == result.to)
                require(result.failureCount >= 1)
            }
        } else {
            // A probe-driven switch has a two-entry timeline, backed by an unhealthy probe on the
            // source and a healthy probe on the target.
            require(result.timeline == listOf(result.from, result.to))
            require(result.breakerState == "NOT_APPLICABLE")
            require(result.probeResults.any { !it.healthy && it.domain == result.from })
            require(result.probeResults.any { it.healthy && it.domain == result.to })
        }
        return result
    }

    /**
     * Reads each element in index order, keeping duplicates.
     */
    private fun JSONArray.toStringList(): List<String> {
        return List(length()) { getString(it) }
    }
}
