package com.meldatra.openim.mapper

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.meldatra.core.repository.contract.GroupFeatureCapabilities
import com.meldatra.core.repository.contract.GroupSlowModeOptions

/** Reads the group feature capabilities and the slow-mode options from their chat-server payloads. */
object GroupSlowModePolicyMapper {

    /** Each flag is null unless the payload carries it as a JSON boolean. */
    fun capabilities(payload: JsonObject): GroupFeatureCapabilities = GroupFeatureCapabilities(
        invitationLimitsEnabled = payload.get("invitationLimitsEnabled").booleanOrNull(),
        slowModeEnabled = payload.get("slowModeEnabled").booleanOrNull(),
    )

    /**
     * The options are taken as given; a missing or malformed field throws, it is never defaulted.
     */
    fun options(data: JsonObject): GroupSlowModeOptions {
        val limits = requireNotNull(data.get("allowedLimits")?.takeIf { it.isJsonArray }) {
            "allowedLimits is not an array"
        }.asJsonArray.map { it.asInt }
        return GroupSlowModeOptions(
            revision = requireNotNull(data.get("revision")?.takeIf { it.isNumber() }) { "revision missing" }.asLong,
            allowedLimits = limits,
            bootstrapDefault = requireNotNull(data.get("bootstrapDefault")?.takeIf { it.isNumber() }) {
                "bootstrapDefault missing"
            }.asInt,
        )
    }

    private fun JsonElement?.booleanOrNull(): Boolean? =
        this?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean

    private fun JsonElement.isNumber(): Boolean = isJsonPrimitive && asJsonPrimitive.isNumber
}
