/*
 * Suspend function object that ignores both arguments and returns the repository's current
 * session, which may be null.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ConversationHistorySession

private class SessionSuspendLambda(
    private val repository: IMConversationHistoryRepository
) : suspend (Long, Boolean) -> ConversationHistorySession? {

    override suspend fun invoke(p1: Long, p2: Boolean): ConversationHistorySession? {
        return repository.currentSession()
    }
}
