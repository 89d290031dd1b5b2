package com.meldatra.openim.mapper

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.meldatra.core.remotediagnostic.DiagnosticOutcome
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCommand
import com.meldatra.openim.api.model.LatencyMeasurement
import com.meldatra.openim.api.model.RemoteDiagnosticCommandDto
import java.net.URI

/**
 * Builds the remote diagnostic `network-result` / `env-info` payloads and parses
 * remote diagnostic commands.
 *
 * Every latency, connection status and domain host is taken from a [LatencyMeasurement]
 * or the values passed in.
 */
internal object RemoteDiagnosticMapper {

    /** The WS command envelope `key`. */
    const val COMMAND_KEY = "remote_diagnostic"

    /** `platformId` reported for Android. */
    const val PLATFORM_ID_ANDROID = 2

    /** Supported `RemoteDiagnosticCommand.v`. */
    private const val SUPPORTED_VERSION = 1

    /** `failReason` length cap. */
    private const val MAX_FAIL_REASON = 500

    /** `logUnavailableReason` length cap. */
    private const val MAX_LOG_UNAVAILABLE_REASON = 200

    /** `error` value for a channel whose latency was not measured this round. */
    private const val NOT_MEASURED = "not measured"

    /** The reported `domainType` values, in report order. */
    private val DOMAIN_TYPES = listOf("api", "ws", "business", "fileUpload", "fileDownload")

    /** `domainType` of the file-upload channel; its domain is passed in and it is never measured. */
    private const val FILE_UPLOAD = "fileUpload"

    /**
     * Map a [LatencyMeasurement] to the `network-result` payload.
     *
     * - Measured channels: `latencyMs` when healthy, `error` otherwise (never both); a blank
     *   error is reported as `"unhealthy"`.
     * - `fileUpload` and any channel with no measured entry this round are emitted with
     *   `error: "not measured"`.
     * - The `fileUpload` domain comes from [fileUploadDomain]; the others from the measured entry.
     */
    fun networkResult(
        measurement: LatencyMeasurement,
        fileUploadDomain: String,
        measuredAt: Long,
    ): JsonObject = JsonObject().apply {
        addProperty("eventType", COMMAND_KEY)
        addProperty("measuredAt", measuredAt)
        val items = JsonArray()
        for (type in DOMAIN_TYPES) {
            // Only the first entry of each type is used; later duplicates are ignored.
            val entry = measurement.entries.find { it.type == type }
            val item = JsonObject().apply {
                addProperty("domainType", type)
                val rawDomain = if (type == FILE_UPLOAD) fileUploadDomain else entry?.domain.orEmpty()
                addProperty("domain", host(rawDomain))
                // A measured fileUpload entry is still reported as not measured.
                if (type != FILE_UPLOAD && entry != null) {
                    if (entry.healthy) {
                        addProperty("latencyMs", entry.latencyMs)
                    } else {
                        addProperty("error", entry.error?.takeIf { it.isNotBlank() } ?: "unhealthy")
                    }
                } else {
                    // Not measured this round: report the state explicitly instead of dropping the row.
                    addProperty("error", NOT_MEASURED)
                }
            }
            items.add(item)
        }
        add("items", items)
        add("extra", JsonObject())
    }

    /**
     * Parse the
     * `{"status":"ok","records":[...]}` envelope into the raw JSON array plus a status tag.
     *
     * - `null` input   → `([], "unsupported")`.
     * - `ok`           → `(records, "ok")`   (records may be empty).
     * - other status   → `([], status)`.
     * - malformed      → `([], "unreadable")`.
     */
    fun failureRecords(coreResult: String?): Pair<JsonArray, String> {
        if (coreResult == null) return JsonArray() to "unsupported"
        return try {
            // A missing "status" or "records", or a non-object root, throws here and ends as
            // "unreadable", so a non-ok envelope must still carry a "records" array to keep its
            // own status.
            val root = JsonParser.parseString(coreResult).asJsonObject
            val status = root.get("status").asString
            val records = root.get("records").asJsonArray
            when (status) {
                "ok" -> records to status
                else -> JsonArray() to status
            }
        } catch (_: Throwable) {
            JsonArray() to "unreadable"
        }
    }

    /**
     * Derive `lastSwitchTimes` from failure records: the most recent `lastAt` of the
     * `domain_switch` records per domainType. Returns null (not an empty object) when no
     * such record is present.
     */
    private fun lastSwitchTimes(records: JsonArray): JsonObject? {
        val latest = mutableMapOf<String, Long>()
        for (record in records) {
            // Each record is parsed on its own, so one malformed record is skipped while the rest
            // still count.
            runCatching {
                val obj = record.asJsonObject
                if (obj.get("type")?.asString == "domain_switch") {
                    val domainType = obj.getAsJsonObject("extra")?.get("domainType")?.asString ?: return@runCatching
                    val lastAt = obj.get("lastAt")?.asLong ?: return@runCatching
                    val prev = latest[domainType]
                    // A first lastAt of 0 or below is never stored. Records at 100 and 250 for
                    // "ws" give ws=250.
                    if (lastAt > (prev ?: 0L)) latest[domainType] = lastAt
                }
            }
        }
        // Returning null lets envInfo drop "lastSwitchTimes" instead of sending an empty object.
        if (latest.isEmpty()) return null
        return JsonObject().apply { latest.forEach { (key, at) -> addProperty(key, at) } }
    }

    /**
     * Map the environment, measurement and failure records to the `env-info` payload.
     * `deviceModel` / `osVersion` / `networkType` come from the [RemoteDiagnosticEnvironment].
     */
    fun envInfo(
        environment: RemoteDiagnosticEnvironment,
        measurement: LatencyMeasurement,
        fileUploadDomain: String,
        failureRecords: JsonArray,
        failureRecordsStatus: String,
    ): JsonObject = JsonObject().apply {
        addProperty("appVersion", environment.appVersion)
        addProperty("sdkVersion", environment.sdkVersion)
        addProperty("platformId", PLATFORM_ID_ANDROID)
        addProperty("deviceModel", environment.deviceModel)
        addProperty("osVersion", environment.osVersion)
        addProperty("networkType", environment.networkType)
        // A missing ws entry reports "disconnected".
        addProperty("wsStatus", if (measurement.ws?.healthy == true) "connected" else "disconnected")
        val domains = JsonObject()
        for (type in DOMAIN_TYPES) {
            val rawDomain = if (type == FILE_UPLOAD) {
                fileUploadDomain
            } else {
                measurement.entries.find { it.type == type }?.domain.orEmpty()
            }
            domains.addProperty(type, host(rawDomain))
        }
        add("currentDomains", domains)
        // Latest domain_switch time per domainType, omitted when there is none.
        lastSwitchTimes(failureRecords)?.let { add("lastSwitchTimes", it) }
        add("extra", JsonObject().apply { addProperty("failureRecordsStatus", failureRecordsStatus) })
    }

    /** Reduce a configured domain URL to its bare host. */
    fun host(domain: String): String {
        val trimmed = domain.trim()
        if (trimmed.isEmpty()) return ""
        // A bare "im.example.com:10002" would parse with "im.example.com" as its scheme and no
        // host. The dummy scheme makes it an authority, so the host comes out as "im.example.com".
        val candidate = if (trimmed.contains("://")) trimmed else "placeholder://$trimmed"
        // An unparsable URI or one with no server-based host gives "", never an exception.
        val parsed = runCatching { URI(candidate).host }.getOrNull()
        // Drop IPv6 literal brackets so the bare host is sent.
        return parsed?.removeSurrounding("[", "]").orEmpty()
    }

    /**
     * Parse a WS envelope `{"key":"remote_diagnostic","data":<json|string>}`.
     * Returns null for any other key or on malformed input. `data` may arrive as a JSON object
     * or as a JSON string body; both forms are handled.
     */
    fun parseCommand(json: String): RemoteDiagnosticCommand? {
        return runCatching {
            // This `return null` leaves parseCommand itself, since runCatching is inline. Gson
            // returns null for empty input.
            val envelope = gson.fromJson(json, Envelope::class.java) ?: return null
            if (envelope.key != COMMAND_KEY) return null
            val data = envelope.data ?: return null
            val dto = when {
                data.isJsonObject -> gson.fromJson(data, RemoteDiagnosticCommandDto::class.java)
                // A string-encoded body is parsed a second time, as its own JSON document.
                data.isJsonPrimitive && data.asJsonPrimitive.isString ->
                    gson.fromJson(data.asString, RemoteDiagnosticCommandDto::class.java)
                else -> null
            }
            // Array, number or null data leaves dto null, which toCommand rejects.
            toCommand(dto)
        }.getOrNull()
    }

    /** Validate the DTO. Returns null for null / wrong version / missing taskId or expireAt≤0. */
    fun toCommand(dto: RemoteDiagnosticCommandDto?): RemoteDiagnosticCommand? {
        dto ?: return null
        if (dto.v != SUPPORTED_VERSION) return null
        // A whitespace-only taskId counts as missing.
        val taskId = dto.taskId.orEmpty().takeIf { it.isNotBlank() } ?: return null
        // Only the sign of expireAt is checked here, not whether the time has passed.
        val expireAt = dto.expireAt?.takeIf { it > 0L } ?: return null
        return RemoteDiagnosticCommand(taskId = taskId, expireAt = expireAt)
    }

    /**
     * Build the report body: `taskId` + `deviceId` + `result`. A completed outcome carries
     * `networkResult`/`envInfo`/`failureRecords`, plus `logFileUrl` / `logUnavailableReason` only
     * when non-blank; a failed outcome carries a capped `failReason`.
     */
    fun reportBody(deviceId: String, report: DiagnosticOutcome): JsonObject = JsonObject().apply {
        addProperty("taskId", report.taskId)
        addProperty("deviceId", deviceId)
        when (report) {
            is DiagnosticOutcome.Completed -> {
                addProperty("result", "completed")
                add("networkResult", report.payload.networkResult)
                add("envInfo", report.payload.envInfo)
                add("failureRecords", report.payload.failureRecords)
                // A blank URL is omitted rather than sent empty.
                report.logFileUrl?.takeIf { it.isNotBlank() }?.let { addProperty("logFileUrl", it) }
                report.logUnavailableReason
                    ?.takeIf { it.isNotBlank() }
                    ?.let { addProperty("logUnavailableReason", it.take(MAX_LOG_UNAVAILABLE_REASON)) }
            }
            is DiagnosticOutcome.Failed -> {
                addProperty("result", "failed")
                // A blank reason becomes "failed". A 600-char reason is sent as its first 500
                // chars.
                addProperty("failReason", report.failReason.ifBlank { "failed" }.take(MAX_FAIL_REASON))
            }
        }
    }

    /** Wire form used to pull `key` + `data` out of the WS push before inflating `data`. */
    internal data class Envelope(
        @SerializedName("key") val key: String? = null,
        @SerializedName("data") val data: JsonElement? = null,
    )

    private val gson = Gson()
}
