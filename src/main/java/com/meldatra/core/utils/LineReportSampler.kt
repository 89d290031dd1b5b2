/*
 * Decides per report whether to keep it: always when disabled or when the rate is 1.0, never at
 * 0.0, and otherwise when a draw in [0,1) falls below the store's rate.
 */
package com.meldatra.core.utils

import kotlin.random.Random

class LineReportSampler(
    private val policies: LineSamplingPolicyStore,
    private val enabled: Boolean = false,
    private val nextDouble: () -> Double = { Random.nextDouble() },
) {
    fun shouldSample(): Boolean {
        if (!enabled) return true
        val rate = policies.currentRate()
        if (rate == 1.0) return true
        if (rate == 0.0) return false
        val value = nextDouble()
        check(value.isFinite() && value >= 0.0 && value < 1.0)
        return value < rate
    }
}
