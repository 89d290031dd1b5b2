/*
 * Keeps conversation-history state in a StateFlow whose session carries an epoch.
 */
package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

interface IConversationHistoryRepository {
    val state: StateFlow<ConversationHistoryState>

    fun currentSession(): ConversationHistorySession?

    fun currentEpoch(): Long = currentSession()?.epoch ?: state.value.session?.epoch ?: 0L

    /**
     * True only for a non-null session that equals both currentSession() and the state's session,
     * so a stale session reads nothing even where the state would allow the seq.
     */
    fun isReadable(
        session: ConversationHistorySession?,
        conversationID: String,
        seq: Long,
    ): Boolean = session != null &&
        session == currentSession() &&
        state.value.session == session &&
        state.value.isReadable(conversationID, seq)

    suspend fun synchronize(conversationIDs: Collection<String>)
    suspend fun refresh(conversationIDs: Collection<String>)
    suspend fun watchPrivateConversation(
        conversationID: String,
        peerId: String,
    )
}
