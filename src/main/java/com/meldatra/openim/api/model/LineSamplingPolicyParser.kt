/*
 * Turns a JSON element into a LineSamplingPolicy by checking each field in turn, and returns null
 * at the first missing, mistyped or out-of-range value. Numeric conversion errors thrown while
 * reading fields are caught and also yield null.
 */
package com.meldatra.openim.api.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.meldatra.core.utils.LineSamplingPolicy
import java.math.BigDecimal

/** 解析 schemaVersion 为 1 的采样策略；字段缺失或取值非法时返回 null。 */
object LineSamplingPolicyParser {
    private fun integer(obj: JsonObject, name: String): Long? {
        val element = obj.get(name) ?: return null
        if (!element.isJsonPrimitive || !element.asJsonPrimitive.isNumber) return null
        // longValueExact throws ArithmeticException for a fraction such as 1.5 or a value beyond
        // Long range, and parse catches it.
        return element.asBigDecimal.longValueExact()
    }

    fun parse(raw: JsonElement?): LineSamplingPolicy? {
        if (raw == null || !raw.isJsonObject) return null
        val obj = raw.asJsonObject
        return try {
            val version = integer(obj, "schemaVersion") ?: return null
            if (version != 1L) return null
            // Revision must be non-negative, so -1 returns null.
            val revision = integer(obj, "revision")?.takeIf { it >= 0L } ?: return null
            val enabled = obj.get("reductionEnabled")?.takeIf {
                it.isJsonPrimitive && it.asJsonPrimitive.isBoolean
            } ?: return null
            val decimal = obj.get("rate")?.takeIf {
                it.isJsonPrimitive && it.asJsonPrimitive.isNumber
            }?.asBigDecimal ?: return null
            // Rate must lie in [0, 1] inclusive, so 1.2 or -0.1 returns null.
            if (decimal < BigDecimal.ZERO || decimal > BigDecimal.ONE) return null
            val rate = decimal.toDouble()
            if (!rate.isFinite()) return null
            LineSamplingPolicy(revision, enabled.asBoolean, rate)
        } catch (_: NumberFormatException) {
            null
        } catch (_: ArithmeticException) {
            null
        }
    }
}
