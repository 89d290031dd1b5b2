/*
 * Slow-mode settings: a revision, the permitted limits and a bootstrap default.
 */
package com.meldatra.core.repository.contract

data class GroupSlowModeOptions(
    val revision: Long,
    val allowedLimits: List<Int>,
    val bootstrapDefault: Int,
)
