package com.meldatra.openim.mapper

import com.google.gson.JsonParser

/** Extracts the `retryAfterSeconds` wait from a group slow-mode error detail. */
object GroupSlowModeWaitMapper {
    private const val GROUP_SLOW_MODE = 1413
    /**
     * 2^53 − 1, the largest integer a double holds exactly.
     */
    private const val MAX_SAFE_SECONDS = 9_007_199_254_740_991L

    fun retryAfterSeconds(errCode: Int, detail: String?): Long? {
        if (errCode != GROUP_SLOW_MODE) return null
        return try {
            val data = JsonParser.parseString(detail.orEmpty())
                .takeIf { it.isJsonObject }
                ?.asJsonObject
            val raw = data?.get("retryAfterSeconds")?.takeIf {
                it.isJsonPrimitive && it.asJsonPrimitive.isNumber
            }?.asString ?: return null
            // Only positive integers without leading zeros count as a wait.
            if (!raw.matches(Regex("[1-9][0-9]*"))) return null
            raw.toLongOrNull()?.takeIf { it <= MAX_SAFE_SECONDS }
        } catch (_: Exception) {
            null
        }
    }
}
