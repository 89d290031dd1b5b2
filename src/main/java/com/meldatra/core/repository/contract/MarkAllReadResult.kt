/*
 * Summarises a bulk mark-read run. isSuccess depends only on failures being empty, not on the two
 * counts.
 */
package com.meldatra.core.repository.contract

data class MarkAllReadResult(
    val attemptedCount: Int,
    val completedCount: Int,
    val failures: List<ConversationReadFailure> = emptyList()
) {
    val isSuccess: Boolean get() = failures.isEmpty()
}
