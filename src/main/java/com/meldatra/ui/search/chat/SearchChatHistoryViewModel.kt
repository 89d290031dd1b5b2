/*
 * Searches one conversation's chat messages by keyword and keeps the shown results in step with
 * revoked or deleted messages and with what the conversation history allows. The keyword, a
 * refresh counter and the search-policy flag feed one collector. That collector waits 500 ms after
 * a new keyword, runs the repository search and publishes Loading, Idle, Success or Error states.
 * Call setupSearchParams before searching, because searchChatMessages throws while both the chat
 * session id and the group id are zero or negative. Every published list passes through visible(),
 * so local invalidations, session deletions and unreadable history are filtered in one place.
 */
package com.meldatra.ui.search.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.repository.contract.ConversationHistoryState
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import com.meldatra.ui.utils.ConversationHistoryBinder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class SearchChatHistoryViewModel(
    private val messageRepository: IMessageRepository,
    private val friendCacheService: FriendCacheService,
    private val messageSearchPolicyRepository: IMessageSearchPolicyRepository,
    private val historyRepository: IConversationHistoryRepository? = null
) : ViewModel() {
    /**
     * One of the three inputs to the search flow; while it is false the results reset to Loading
     * and no search runs.
     */
    val messageSearchAllowed = messageSearchPolicyRepository.allowed
    private val _searchKeyword = MutableStateFlow("")
    val searchKeyword = _searchKeyword.asStateFlow()

    /**
     * Only changes of this counter matter, since combine re-emits on each new value; incrementing
     * it re-runs the search for an unchanged keyword.
     */
    private val _refreshEpoch = MutableStateFlow(0)

    /**
     * Loading also means "no keyword or search not allowed"; Idle marks a search in flight.
     */
    private val _searchResults = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    val searchResults = _searchResults.asStateFlow()

    /**
     * Kept so an error with code 1428 can still show the previous results; emptied whenever a
     * different keyword starts.
     */
    private var lastSuccessfulResults: List<SearchChatMessageItem> = emptyList()
    /**
     * Ids are only ever added, so a revoked or deleted message stays hidden even after
     * clearSearchResults.
     */
    private val invalidatedMessageIds = mutableSetOf<String>()
    private val historySession get() = historyBinding?.session

    /**
     * Incremented by setupSearchParams; a conversation lookup started under an older revision
     * discards its result.
     */
    private var paramsRevision = 0L
    private var chatSessionId = 0L
    private var groupId = 0L
    private var conversationID = ""
    /**
     * Removal revisions captured at setup; a removal counts only if its revision is later than the
     * one recorded here.
     */
    private var removalRevisionsAtEntry = emptyMap<String, Long>()
    private val historyBinding = historyRepository?.let { ConversationHistoryBinder(it, CacheUtils.getUIDString()) }

    private val _privateConversationRemoved = MutableStateFlow(false)
    val privateConversationRemoved = _privateConversationRemoved.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    fun clearSearchResults() {
        // Setting the keyword to "" also makes the search collector publish Loading; invalidated
        // ids are left in place.
        lastSuccessfulResults = emptyList()
        _searchKeyword.value = ""
        _searchResults.value = DataResult.Loading
        _isLoading.value = false
    }

    fun setupSearchParams(chatSessionId: Long = 0L, groupId: Long = 0L) {
        this.chatSessionId = chatSessionId
        this.groupId = groupId
        // Reset before the lookup, so a late result from earlier parameters cannot leave the flag
        // or the ID set for the new parameters.
        _privateConversationRemoved.value = false
        conversationID = ""
        removalRevisionsAtEntry = historyRepository?.state?.value?.removedPrivateConversations.orEmpty()
        resolveSearchConversation(++paramsRevision, chatSessionId, groupId)
    }

    fun updateSearchKeyword(keyword: String) {
        Timber.d("Update search keyword: $keyword")
        // A StateFlow ignores an equal value, so repeating a keyword bumps the epoch instead; the
        // collector then sees a duplicate keyword and skips the 500 ms wait.
        if (_searchKeyword.value == keyword) _refreshEpoch.update { it + 1 } else _searchKeyword.value = keyword
    }

    init {
        setupSearchFlow()
        observeMessageInvalidations()
        historyRepository?.state?.onEach { state ->
            if (historyBinding?.bindSnapshot(state) == true) {
                resolveSearchConversation(paramsRevision, chatSessionId, groupId)
                _refreshEpoch.update { it + 1 }
            }
            refilter()
            observeRemoval(state)
        }?.launchIn(viewModelScope)
        // drop(1) skips the version present at subscription, so only later ledger changes trigger
        // a refilter.
        messageRepository.observeDeletionLedgerVersion().drop(1).onEach { refilter() }.launchIn(viewModelScope)
        // Runs on the IO dispatcher; resolveRemark in searchChatMessages reads from this cache.
        viewModelScope.launch(Dispatchers.IO) {
            friendCacheService.initialize(CacheUtils.getUID())
        }
    }

    private fun observeMessageInvalidations() {
        // Revoked messages contribute their client IDs, deleted messages contribute IDs directly;
        // both end in one handler.
        merge(
            messageRepository.observeRevokedMessages().map { it.clientMsgID },
            messageRepository.observeDeletedMessages()
        ).onEach { id ->
            if (id.isNotBlank()) {
                invalidatedMessageIds.add(id)
                lastSuccessfulResults = lastSuccessfulResults.filterNot { it.clientMsgID in invalidatedMessageIds }
                // Success items are filtered; an ErrorResult keeps its possibly null data,
                // filtered; Loading and Idle pass unchanged.
                _searchResults.update { state ->
                    when (state) {
                        is DataResult.SuccessResult -> DataResult.SuccessResult(items(state.data)!!.filterNot { it.clientMsgID in invalidatedMessageIds })
                        is DataResult.ErrorResult -> state.copy(data = items(state.data)?.filterNot { it.clientMsgID in invalidatedMessageIds })
                        else -> state
                    }
                }
            }
            // Runs even for blank ids, so every emission triggers a fresh search.
            _refreshEpoch.update { it + 1 }
        }.launchIn(viewModelScope)
    }

    /** The result lists this view model stores in [_searchResults]. */
    @Suppress("UNCHECKED_CAST")
    private fun items(data: Any?): List<SearchChatMessageItem>? = data as List<SearchChatMessageItem>?

    private fun refilter() {
        // Re-applies visible() to the cached and the published lists without searching again.
        lastSuccessfulResults = visible(lastSuccessfulResults)
        _searchResults.update { state ->
            when (state) {
                is DataResult.SuccessResult -> DataResult.SuccessResult(visible(items(state.data)!!))
                is DataResult.ErrorResult -> state.copy(data = items(state.data)?.let(::visible))
                else -> state
            }
        }
    }

    private fun observeRemoval(state: ConversationHistoryState) {
        // Applies only to a resolved private conversation, and only when the state belongs to the
        // bound session.
        if (groupId != 0L || conversationID.isBlank() || state.session != historySession) return
        if (historyRepository?.currentSession() != historySession) return
        val removedAt = state.removedPrivateConversations[conversationID] ?: 0L
        val enteredAt = removalRevisionsAtEntry[conversationID] ?: 0L
        // Example: entered at revision 3, state reports 5, so the flag is set; a report of 3
        // leaves it unchanged.
        if (removedAt > enteredAt) _privateConversationRemoved.value = true
    }

    private fun resolveSearchConversation(revision: Long, id: Long, groupId: Long) {
        if (id <= 0L && groupId <= 0L) return
        viewModelScope.launch {
            try {
                // A null ID ends the lookup silently; the revision check comes after this
                // suspension, so stale lookups do nothing.
                val conversationId = messageRepository.getConversationID(id, groupId) ?: return@launch
                if (revision != paramsRevision) return@launch
                conversationID = conversationId
                historyRepository?.state?.value?.let(::observeRemoval)
                // Private chats are watched using the peer id as a string; groups get a one-time
                // refresh of their conversation.
                if (groupId == 0L) historyRepository?.watchPrivateConversation(conversationId, id.toString())
                else historyRepository?.refresh(listOf(conversationId))
            } catch (ce: CancellationException) {
                // Rethrown so cancellation of viewModelScope still propagates; other failures are
                // only logged and conversationID keeps its previous value.
                throw ce
            } catch (e: Exception) {
                Timber.w(e, "Search boundary remains unconfirmed")
            }
        }
    }

    /** 搜索聊天记录 */
    internal suspend fun searchChatMessages(
        keyword: String
    ): List<SearchChatMessageItem> {
        if (chatSessionId <= 0L && groupId <= 0L) {
            throw IllegalStateException("Missing search conversation")
        }
        val resolvedConversationID = messageRepository.getConversationID(chatSessionId, groupId)
            ?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Unable to resolve search conversation")
        // Stored so that visible() and observeRemoval check against the conversation actually
        // searched.
        conversationID = resolvedConversationID
        val results = messageRepository.searchMessagesByContent(listOf(keyword), resolvedConversationID)
        val uidString = CacheUtils.getUIDString()
        return results
            .flatMap { result ->
                result.messages.map { message ->
                val sessionId = message.sendID.toLongOrNull() ?: 0L
                val messageGroupId = message.groupID?.toLongOrNull() ?: 0L
                // Group messages get 0; otherwise the other party's id is used. Example: uid "10",
                // sendID "10", recvID "25" gives 25, and sendID "25" also gives 25.
                val messageConversationSessionId =
                    if (messageGroupId > 0L) 0L
                    else if (message.sendID != uidString) sessionId
                    else message.recvID.toLongOrNull() ?: 0L
                // The highlight is matched by client ID; its snippet replaces the plain display
                // content when present.
                val highlight = result.highlights.firstOrNull { it.messageClientID == message.clientMsgID }
                SearchChatMessageItem(
                    messageId = message.seq,
                    clientMsgID = message.clientMsgID,
                    userId = message.sendID.toLongOrNull() ?: 0L,
                    userAvatar = message.senderFaceUrl ?: "",
                    userName = friendCacheService.resolveRemark(message.sendID.toLongOrNull() ?: 0L, message.senderNickname ?: ""),
                    messageContent = highlight?.snippet ?: message.displayContent,
                    createTime = message.createTime,
                    chatSessionId = messageConversationSessionId,
                    groupId = messageGroupId,
                    groupAvatar = result.faceURL,
                    groupName = result.showName,
                    keyword = keyword,
                    highlightMatches = highlight?.matches ?: emptyList()
                )
                }
            }
    }

    /** 设置搜索功能（含防抖） */
    private fun setupSearchFlow() {
        // collectLatest cancels a running search or delay as soon as any of the three inputs
        // changes.
        viewModelScope.launch {
            var lastKeyword = ""
            combine(_searchKeyword, _refreshEpoch, messageSearchAllowed) { keyword, epoch, allowed -> Triple(keyword, epoch, allowed) }
                .collectLatest { (keyword, _, allowed) ->
                val hasConsecutiveDuplicate = lastKeyword == keyword
                lastKeyword = keyword
                if (keyword.isBlank() || !allowed) {
                    lastSuccessfulResults = emptyList()
                    _searchResults.value = DataResult.Loading
                    _isLoading.value = false
                    return@collectLatest
                }
                _isLoading.value = true
                _searchResults.value = DataResult.Idle
                if (!hasConsecutiveDuplicate) {
                    // A new keyword must not fall back to the previous keyword's results.
                    lastSuccessfulResults = emptyList()
                    // Debounce: typing again within 500 ms cancels this branch before any search
                    // starts.
                    delay(500)
                }
                try {
                    val results = visible(searchChatMessages(keyword))
                    // Publishes only if the keyword and permission are still current when the
                    // search returns.
                    if (_searchKeyword.value == keyword && messageSearchAllowed.value) {
                        lastSuccessfulResults = results
                        _searchResults.value = DataResult.SuccessResult(results)
                        _isLoading.value = false
                    }
                } catch (e: Exception) {
                    // The imported CancellationException is the one coroutines use on the JVM, so
                    // rethrowing keeps collectLatest cancellation working.
                    if (e is CancellationException) throw e
                    Timber.e(e, "Search chat messages failed")
                    if (_searchKeyword.value == keyword && messageSearchAllowed.value) {
                        val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                        // 错误码 1428 时保留上次的可见结果
                        val disabled = appError.source == ErrSource.OPENIM_SDK &&
                            appError.errCode == 1428
                        // On code 1428 from this source the error still carries the last visible
                        // results; any other error clears them and publishes null data.
                        if (!disabled) lastSuccessfulResults = emptyList()
                        _searchResults.value = DataResult.ErrorResult(
                            message = "",
                            data = if (disabled) visible(lastSuccessfulResults) else null,
                            errCode = appError.errCode,
                            source = appError.source,
                            uiError = appError
                        )
                        _isLoading.value = false
                    }
                }
            }
        }
    }

    private fun visible(messages: List<SearchChatMessageItem>): List<SearchChatMessageItem> {
        // An item is hidden if it is invalidated locally, deleted in the session, or reported
        // unreadable by the history repository; with no repository that check keeps the item.
        return messages.filterNot {
            it.clientMsgID in invalidatedMessageIds ||
                messageRepository.isDeletedInSession(it.clientMsgID) ||
                historyRepository?.isReadable(historySession, conversationID, it.chatSessionId) == false
        }
    }
}
