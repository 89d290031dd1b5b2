/*
 * Stores a virtual id as a one-field JSON object and reads it back, keeping only non-blank ids of
 * at most 64 code points.
 */
package com.meldatra.core.entity.kotlin

object CardVirtualId {
    fun decode(ex: String?): String? {
        return try {
            // A null input is parsed as an empty string. Malformed JSON throws a RuntimeException,
            // caught below as null.
            val parsed = com.google.gson.JsonParser.parseString(ex ?: "")
            val value = if (parsed.isJsonObject) parsed.asJsonObject.get("virtualId") else null
            if (value?.isJsonPrimitive == true && value.asJsonPrimitive.isString) {
                value.asString.takeIf(::isValid)
            } else {
                null
            }
        } catch (e: RuntimeException) {
            null
        }
    }

    fun encode(value: String): String {
        // An empty value passes. A blank value or one longer than 64 code points throws
        // IllegalArgumentException.
        require(value.isEmpty() || isValid(value))
        val json = com.google.gson.JsonObject()
        json.addProperty("virtualId", value)
        return json.toString()
    }

    /**
     * Counts code points, so a surrogate pair counts once.
     */
    fun isValid(value: String?): Boolean =
        !value.isNullOrBlank() && value.codePointCount(0, value.length) <= 64
}
