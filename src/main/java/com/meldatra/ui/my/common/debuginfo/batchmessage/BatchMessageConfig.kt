/*
 * Immutable settings for a batch run: interval, iteration and per-iteration counts, and content.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

data class BatchMessageConfig(
    val intervalMs: Long,
    val iteration: Int,
    val messagePerIteration: Int,
    val content: String
)
