/*
 * Immutable snapshot of a batch run's targets, progress and failures.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

data class BatchMessageUiState(
    val targets: List<BatchMessageTarget> = emptyList(),
    val isRunning: Boolean = false,
    val finished: Boolean = false,
    val currentIteration: Int = 0,
    val totalIteration: Int = 0,
    val sentCount: Int = 0,
    val failedCount: Int = 0,
    val failures: List<BatchMessageFailure> = emptyList()
) {
    /**
     * Failures counted but not listed, for example failedCount 5 with 3 entries gives 2, and never
     * below 0.
     */
    val pendingCount: Int
        get() = (failedCount - failures.size).coerceAtLeast(0)
}
