/*
 * Turns a rate-limit failure (code 1421) into MessageRateLimitData, either from a raw error detail
 * JSON string or from the SDK's MessageRateLimitState; any other code gives null. Both paths keep
 * a retry delay only when it is flagged known and is a whole number from 1 to MAX_SAFE_SECONDS.
 * retryAfterKnown is set only when such a delay survives.
 */
package com.meldatra.openim.mapper

import com.google.gson.JsonParser
import com.meldatra.core.database.entity.MessageRateLimitData
import io.openim.android.sdk.models.MessageRateLimitState

object MessageRateLimitMapper {
    /**
     * Equals 2^53 − 1, the largest integer a double holds exactly.
     */
    private const val MAX_SAFE_SECONDS = 9_007_199_254_740_991L
    fun fromDetail(errCode: Int, detail: String?): MessageRateLimitData? {
        // 1421 is the rate-limit error code
        if (errCode != 1421) return null
        val retryAfterSeconds = try {
            JsonParser.parseString(detail.orEmpty()).takeIf { it.isJsonObject }?.asJsonObject
                ?.let { json ->
                    val knownElement = json["retryAfterKnown"]
                    val secondsElement = json["retryAfterSeconds"]
                    val known = knownElement
                        ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }
                        ?.asBoolean
                    // Only a JSON number whose text is a positive integer without leading zeros
                    // passes: 30 gives 30, while 0, 30.5 or 1e3 give null, and digits beyond Long
                    // range fail toLongOrNull.
                    val canonicalSeconds =
                        secondsElement?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
                            ?.asString
                            ?.matches(Regex("[1-9][0-9]*"))
                            ?.takeIf { it }
                            ?.let { secondsElement.asString.toLongOrNull() }
                    if (known == true) {
                        canonicalSeconds?.takeIf { it <= MAX_SAFE_SECONDS }
                    } else {
                        null
                    }
                }
        } catch (e: Exception) {
            // Malformed detail lands here, so a 1421 error still yields data, with retryAfterKnown
            // false.
            null
        }
        return MessageRateLimitData(retryAfterKnown = retryAfterSeconds != null, retryAfterSeconds = retryAfterSeconds)
    }
    fun fromState(state: MessageRateLimitState?): MessageRateLimitData? {
        if (state == null || state.errCode != 1421) return null
        val retryAfterSeconds = state.retryAfterSeconds
            ?.takeIf { state.isRetryAfterKnown && it in 1L..MAX_SAFE_SECONDS }
        return MessageRateLimitData(retryAfterKnown = retryAfterSeconds != null, retryAfterSeconds = retryAfterSeconds)
    }
}
