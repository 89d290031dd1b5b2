/*
 * Yields a retry delay only for the search rate-limit code, read from a JSON detail whose
 * `retryAfterSeconds` is a positive integer no larger than 2^53 − 1; anything else, including
 * unparsable detail, yields null.
 */
package com.meldatra.openim.mapper

import com.google.gson.JsonParser

/** Extracts the `retryAfterSeconds` hint from a search rate-limit error detail. */
object SearchRateLimitMapper {
    private const val SEARCH_RATE_LIMITED = 1428
    private const val MAX_SAFE_SECONDS = 9_007_199_254_740_991L

    fun retryAfterSeconds(errCode: Int, detail: String?): Long? {
        if (errCode != SEARCH_RATE_LIMITED) return null
        return try {
            val data = JsonParser.parseString(detail.orEmpty())
                .takeIf { it.isJsonObject }
                ?.asJsonObject
            val raw = data?.get("retryAfterSeconds")?.takeIf {
                it.isJsonPrimitive && it.asJsonPrimitive.isNumber
            }?.asString ?: return null
            // Rejects zero, leading zeros, signs and fractions, so "0", "030", "-5" and "1.5" all
            // return null.
            if (!raw.matches(Regex("[1-9][0-9]*"))) return null
            raw.toLongOrNull()?.takeIf { it <= MAX_SAFE_SECONDS }
        } catch (_: Exception) {
            null
        }
    }
}
