/*
 * Holds conversation history sync state and decides whether a message sequence number may still be
 * read.
 */
package com.meldatra.core.repository.contract

data class ConversationHistoryState(
    val session: ConversationHistorySession? = null,
    val minSeqByConversation: Map<String, Long> = emptyMap(),
    val removedPrivateConversations: Map<String, Long> = emptyMap(),
    val friendIDsAfterSync: Set<String>? = null,
    val synchronizationRevision: Long = 0L,
) {
    /**
     * A seq of zero or less is always readable; with a minimum of 10, seq 5 is unreadable while
     * seq 10 is readable.
     */
    fun isReadable(conversationID: String, seq: Long): Boolean =
        !(seq > 0L && seq < (minSeqByConversation[conversationID] ?: 0L))
}
