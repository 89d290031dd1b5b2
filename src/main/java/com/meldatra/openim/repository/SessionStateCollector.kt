/*
 * Gives the same cache upkeep as observeConversationState as a collector; its session ref is owned
 * by the caller and persists between emissions.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.ConversationHistoryState
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

private class SessionStateCollector(
    private val repository: IMMessageRepository,
    private val cacheSession: Ref.ObjectRef<ConversationHistorySession?>,
) : FlowCollector<ConversationHistoryState> {
    override suspend fun emit(value: ConversationHistoryState) {
        // sendStateLock keeps cache changes from interleaving with other code that locks it.
        synchronized(repository.sendStateLock) {
            // A new session drops every cached entry; within one session only entries that
            // StaleMessageFilter flags are removed.
            if (cacheSession.element != value.session) {
                repository.messageCache.clear()
                cacheSession.element = value.session
            } else {
                repository.messageCache.entries
                    .removeAll(StaleMessageFilter(repository, value))
            }
        }
    }
}
