/*
 * Parses business badge payloads into a preference object and a user-to-visibility map, all or
 * nothing: a missing or wrongly typed field anywhere makes the whole result null, never a partial
 * one.
 */
package com.meldatra.openim.mapper

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.meldatra.core.repository.contract.BusinessBadgePreference

internal object BusinessBadgeMapper {
    /**
     * Each flag must be a real JSON boolean. The string "true" fails the check and returns null.
     */
    fun preference(data: JsonObject?): BusinessBadgePreference? {
        val payload = data ?: return null
        return BusinessBadgePreference(
            showBusinessBadge = payload.get("showBusinessBadge").booleanOrNull() ?: return null,
            canSetBusinessBadge = payload.get("canSetBusinessBadge").booleanOrNull() ?: return null,
            businessBadgeVisible = payload.get("businessBadgeVisible").booleanOrNull() ?: return null
        )
    }

    fun queryVisibility(data: JsonObject?): Map<String, Boolean>? {
        val usersElement = data?.get("users")
        if (usersElement == null || !usersElement.isJsonArray) return null
        val visibilityByUserId = LinkedHashMap<String, Boolean>()
        // forEach is inline, so `return null` inside it returns from queryVisibility. A repeated
        // userID overwrites the earlier value but keeps its first position. An empty array gives
        // an empty map.
        usersElement.asJsonArray.forEach { element ->
            if (!element.isJsonObject) return null
            val user = element.asJsonObject
            // The userID must be a JSON string. A numeric ID, or one that is blank or only
            // whitespace, rejects the whole payload.
            val userId = user.get("userID").stringOrNull()?.takeIf(String::isNotBlank) ?: return null
            val visible = user.get("businessBadgeVisible").booleanOrNull() ?: return null
            visibilityByUserId[userId] = visible
        }
        return visibilityByUserId
    }

    private fun JsonElement?.booleanOrNull(): Boolean? =
        takeIf { element ->
            element != null && element.isJsonPrimitive && element.asJsonPrimitive.isBoolean
        }?.asBoolean

    private fun JsonElement?.stringOrNull(): String? =
        takeIf { element ->
            element != null && element.isJsonPrimitive && element.asJsonPrimitive.isString
        }?.asString
}
