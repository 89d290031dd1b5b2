package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.IConversationHistoryRepository

/**
 * Collects the history repository state into a [HistoryStateCollector] for the given view model.
 */
internal class HistoryStateObserver(
    private val historyRetry: IConversationHistoryRepository,
    private val owner: BaseChatViewModel,
) {

    /**
     * One collector handles every emission; this suspends until the flow completes or the caller
     * is cancelled.
     */
    suspend fun run() {
        historyRetry.state.collect(HistoryStateCollector(owner))
    }
}
