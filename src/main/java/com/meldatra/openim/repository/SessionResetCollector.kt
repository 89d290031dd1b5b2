/*
 * When the published state's session differs from the current session, replaces the state with a
 * fresh one for the current session and empties all four tracking collections, all under
 * repository.lock.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.ConversationHistoryState
import kotlinx.coroutines.flow.FlowCollector

private class SessionResetCollector(
    private val repository: IMConversationHistoryRepository
) : FlowCollector<ConversationHistorySession> {
    override suspend fun emit(value: ConversationHistorySession) {
        synchronized(repository.lock) {
            // The emitted value is never read, so repeated emissions while the session is
            // unchanged do nothing.
            if (repository._state.value.session != repository.currentSession()) {
                repository._state.value = ConversationHistoryState(repository.currentSession())
                repository.removalCandidates.clear()
                repository.watched.clear()
                repository.referenced.clear()
                repository.pendingRefresh.clear()
            }
        }
    }
}
