/*
 * Handles one friend event within a history session. It synchronizes the given ids, and for
 * deletions only, it then confirms the triggered private removals if that session is still
 * current.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.openim.event.OpenIMEvent

private class FriendEventSuspendLambda(
    private val repository: IMConversationHistoryRepository,
    private val session: ConversationHistorySession,
    private val ids: List<String>,
    private val event: OpenIMEvent.Friend,
    private val triggered: Map<String, IMConversationHistoryRepository.RemovalCandidate>
) : suspend () -> Unit {
    override suspend fun invoke() {
        repository.ensureSession(session)
        repository.synchronize(ids)
        // Additions stop after synchronizing.
        if ((event is OpenIMEvent.Friend.Deleted) && repository.currentSession() == session) {
            triggered.forEach { (userId, candidate) -> repository.confirmPrivateRemoval(userId, candidate) }
        }
    }
}
