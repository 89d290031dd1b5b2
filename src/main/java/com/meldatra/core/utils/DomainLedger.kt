/*
 * Immutable ledger value: a day (defaulting to -1), two counters and per-key Long values.
 */
package com.meldatra.core.utils

data class DomainLedger(
    val day: Long = -1,
    val general: Int = 0,
    val exhausted: Int = 0,
    val successes: Map<String, Long> = emptyMap(),
)
