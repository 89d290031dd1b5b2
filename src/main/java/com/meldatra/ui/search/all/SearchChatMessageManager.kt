/*
 * Keeps one chat-message search in memory: startSearch stores a snapshot of the hits, and
 * filterReadableMessages later prunes it with the repository's isReadable check. Calling the
 * filter before any startSearch yields null.
 */
package com.meldatra.ui.search.all

import com.meldatra.core.entity.kotlin.SearchResultDetail
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.IConversationHistoryRepository

class SearchChatMessageManager(
    private val repository: IConversationHistoryRepository?
) {

    /**
     * Null until startSearch runs; each startSearch overwrites it, and a filter pass that drops
     * messages replaces it with the pruned copy.
     */
    private var searchData: SearchChatMessagesData? = null

    data class SearchChatMessagesData(
        val sessionName: String,
        val searchKeyword: String,
        val chatSessionId: Long?,
        val groupId: Long?,
        var messages: List<SearchResultDetail>,
        val conversationID: String,
        val historySession: ConversationHistorySession?
    )

    /**
     * The session default is read from the repository at call time, so it is null when no
     * repository was given.
     */
    fun startSearch(
        sessionName: String,
        searchKeyword: String,
        chatSessionId: Long,
        groupId: Long,
        messages: List<SearchResultDetail>,
        conversationID: String = "",
        session: ConversationHistorySession? = repository?.currentSession()
    ) {
        searchData = SearchChatMessagesData(
            sessionName = sessionName,
            searchKeyword = searchKeyword,
            chatSessionId = chatSessionId,
            groupId = groupId,
            messages = messages,
            conversationID = conversationID,
            historySession = session
        )
    }

    /** Drops messages the repository reports as unreadable, caching the filtered result. */
    fun filterReadableMessages(): SearchChatMessagesData? {
        val data = searchData ?: return null
        // Without a repository every message is kept.
        val scopedRepository = repository ?: return data
        val readable = data.messages.filter { message ->
            scopedRepository.isReadable(data.historySession, data.conversationID, message.seqId)
        }
        // If nothing was dropped, the stored snapshot comes back unchanged and no copy is made.
        if (readable == data.messages) {
            return data
        }
        return data.copy(messages = readable).also { searchData = it }
    }
}
