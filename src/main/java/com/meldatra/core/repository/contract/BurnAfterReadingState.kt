/*
 * Pairs an on/off flag with an integer burn duration; no unit is set here.
 */
package com.meldatra.core.repository.contract

data class BurnAfterReadingState(
    val isEnabled: Boolean,
    val burnDuration: Int
)
