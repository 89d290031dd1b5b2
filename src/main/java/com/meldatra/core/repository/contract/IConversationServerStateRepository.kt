/*
 * Internal contract for server-side burn-after-reading overrides per conversation:
 * resolveBurnState maps a local state to the effective one, refreshBurnState refreshes from a
 * local baseline, and clearBurnOverride drops one entry.
 */
package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

internal interface IConversationServerStateRepository {
    /** Burn-after-reading overrides keyed by conversation ID. */
    val burnOverrides: StateFlow<Map<String, BurnAfterReadingState>>

    fun resolveBurnState(
        conversationID: String,
        local: BurnAfterReadingState,
    ): BurnAfterReadingState

    suspend fun refreshBurnState(
        conversationID: String,
        local: BurnAfterReadingState,
    ): Unit

    fun clearBurnOverride(conversationID: String)
}
