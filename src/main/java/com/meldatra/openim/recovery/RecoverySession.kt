/*
 * Identifies a recovery session by epoch and owner, and data class equality compares both.
 */
package com.meldatra.openim.recovery

data class RecoverySession(
    val epoch: Long,
    val owner: String,
)
