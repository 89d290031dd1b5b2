/*
 * Runs the repository work for one conversation event within a captured history session. A
 * deletion synchronizes rows, records them as referenced and confirms triggered removals. A
 * finished sync confirms pending removals for watched users unless syncMutex is held. Every other
 * event refreshes the ids.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.openim.event.OpenIMEvent

private class ConversationEventSuspendLambda(
    private val repository: IMConversationHistoryRepository,
    private val session: ConversationHistorySession,
    private val event: OpenIMEvent.Conversation,
    private val ids: List<String>,
    private val triggered: Map<String, IMConversationHistoryRepository.RemovalCandidate>
) : suspend () -> Unit {

    override suspend fun invoke() {
        repository.ensureSession(session)
        when (event) {
            is OpenIMEvent.Conversation.Deleted -> {
                val rows = repository.synchronizeRows(ids)
                // Holding repository.lock keeps the session check and the add from interleaving
                // with SessionResetCollector clearing referenced.
                synchronized(repository.lock) {
                    if (repository.currentSession() == session) {
                        repository.referenced += rows.toSet()
                    }
                }
                check(rows.isEmpty()) { "History boundary row unavailable" }
                // If the session changed during synchronization, the method returns before any
                // triggered removal is confirmed.
                if (repository.currentSession() != session) return
                triggered.forEach { (userId, candidate) ->
                    repository.confirmPrivateRemoval(userId, candidate)
                }
            }
            is OpenIMEvent.Conversation.SyncFinished -> {
                // While syncMutex is held, only a refresh runs and no candidate is confirmed.
                if (repository.syncMutex.isLocked) {
                    repository.refresh(ids)
                } else {
                    // With candidates a and b both watched, but only a from this session, tracked
                    // holds just a.
                    val tracked = repository.removalCandidates.filter { (userId, candidate) ->
                        repository.watched.containsKey(userId)
                            && candidate.session == session
                    }
                    if (tracked.isNotEmpty()) {
                        repository.synchronize(tracked.keys)
                        tracked.forEach { (userId, candidate) ->
                            repository.confirmPrivateRemoval(userId, candidate)
                        }
                        repository.refresh(ids)
                    } else {
                        repository.refresh(ids)
                    }
                }
            }
            else -> repository.refresh(ids)
        }
    }
}
