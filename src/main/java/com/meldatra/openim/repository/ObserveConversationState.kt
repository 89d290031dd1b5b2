/*
 * Keeps the repository's message cache in step with conversation-history state: a session change
 * empties it, and otherwise messages that are no longer readable are evicted.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import kotlin.jvm.internal.Ref

private suspend inline fun observeConversationState(
    history: IConversationHistoryRepository,
    repository: IMMessageRepository,
) {
    // Seeded with the current session, so a first state for that same session prunes rather than
    // clears.
    val cacheSession = Ref.ObjectRef<ConversationHistorySession?>().apply {
        element = history.currentSession()
    }
    history.state.collect {
        // Cache edits happen under sendStateLock, the same lock the quote-clear collector takes.
        synchronized(repository.sendStateLock) {
            if (cacheSession.element != it.session) {
                repository.messageCache.clear()
                cacheSession.element = it.session
            } else {
                repository.messageCache.entries.removeAll { entry ->
                    val message = entry.value
                    val conversationId = repository.rawConversationID(message)
                    // Messages with no raw conversation ID are kept; any other is removed when
                    // isReadable rejects its conversation and seq.
                    conversationId != null &&
                        !it.isReadable(conversationId, message.seq)
                }
            }
        }
    }
}
