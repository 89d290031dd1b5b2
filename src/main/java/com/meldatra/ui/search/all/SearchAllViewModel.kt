/*
 * Drives the search screen: a query is debounced, then contacts, groups and, when the message
 * search policy allows, chat messages are searched in parallel and merged into one sectioned list
 * exposed through searchState. A refresh counter is combined with the query, so revocations,
 * deletions, history snapshots, policy changes and repeated queries re-run the search without any
 * change to the text. Chat hits are pruned using collected revoked or deleted ids, the
 * repository's session deletions and the history readability rules. This pruning applies both to
 * fresh results and to states already shown. The last successful state is kept as a fallback for
 * one specific SDK error, and keywords are saved to and reloaded from the search history manager.
 */
package com.meldatra.ui.search.all

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.GroupSearchWithMembersResult
import com.meldatra.core.entity.kotlin.ResponseTagItem
import com.meldatra.core.entity.kotlin.SearchAllError
import com.meldatra.core.entity.kotlin.SearchAllResult
import com.meldatra.core.entity.kotlin.SearchHistory
import com.meldatra.core.entity.kotlin.SearchResultDetail
import com.meldatra.core.entity.kotlin.SearchResultType
import com.meldatra.core.entity.kotlin.SearchState
import com.meldatra.core.entity.kotlin.SearchTab
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.sdk.R
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource
import com.meldatra.ui.utils.ConversationDisplayName
import com.meldatra.ui.utils.ConversationHistoryBinder

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * historyRepository is optional; when it is null no binder is created and every chat message
 * counts as readable. unknownUserLabel is a lambda, so the resource string is read only when a
 * one-to-one title needs it.
 */
class SearchAllViewModel(
    private val friendRepository: IFriendRepository,
    private val messageRepository: IMessageRepository,
    private val groupListRepository: IGroupListRepository,
    private val searchHistoryManager: SearchHistoryManager,
    private val friendCacheService: FriendCacheService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val messageSearchPolicyRepository: IMessageSearchPolicyRepository,
    private val historyRepository: IConversationHistoryRepository? = null,
    private val unknownUserLabel: () -> String = { VChatCore.getContext().getString(R.string.conversation_unknown_user) }
) : ViewModel() {

    // Holds contacts, groups, chats, the merged sectioned list and the loading, error and empty
    // flags; every path that changes results writes through this flow.
    private val _searchState = MutableStateFlow(SearchState())
    val searchState: StateFlow<SearchState> = _searchState.asStateFlow()

    private val _currentTab = MutableStateFlow(SearchTab.ALL)
    val currentTab: StateFlow<SearchTab> = _currentTab.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Bumped to make the combined collector in init search again for the same query; only the
    // change matters, not the value.
    private val _refreshEpoch = MutableStateFlow(0)
    // Created only when a history repository is given, and bound to the user id read once at
    // construction; its session feeds the readability checks in withoutInvalidatedMessages.
    private val historyBinding = historyRepository?.let {
        ConversationHistoryBinder(
            history = it,
            ownerId = CacheUtils.getUIDString()
        )
    }
    // Client message ids seen as revoked or deleted; entries are only ever added, so a hidden
    // message stays hidden for the rest of this ViewModel's life.
    private val invalidatedMessageIds = mutableSetOf<String>()
    // Snapshot from the last search that finished without error, restored on errCode 1428. It is
    // reset to null on a new query, a cleared query, a disabled policy or any other error, since
    // each would make it stale.
    private var lastSuccessfulState: SearchState? = null
    private val _searchHistory = MutableStateFlow<List<SearchHistory>>(emptyList())
    val searchHistory: StateFlow<List<SearchHistory>> = _searchHistory.asStateFlow()

    init {
        viewModelScope.launch {
            var previousQuery = ""
            // Each change to query or epoch restarts this block, and collectLatest cancels a
            // search still running for the previous emission, so only the newest outcome is
            // written.
            combine(_searchQuery, _refreshEpoch) { query, epoch -> query to epoch }
                .collectLatest { (searchQuery, _) ->
                    val queryLifecycleChanged = previousQuery != searchQuery
                    previousQuery = searchQuery
                    when {
                        // A blank or whitespace-only query never reaches the repositories; it
                        // wipes results and the fallback snapshot.
                        searchQuery.isBlank() -> clearResults()
                        else -> {
                            // Debounce only when the query itself changed
                            if (queryLifecycleChanged) delay(100)
                            performSearch(searchQuery)
                        }
                    }
                }
        }
        observeMessageInvalidations()
        historyRepository?.state
            ?.onEach { state ->
                if (historyBinding?.bindSnapshot(state) == true) {
                    _refreshEpoch.update { it + 1 }
                }
                lastSuccessfulState = lastSuccessfulState?.removeInvalidatedMessages()
                _searchState.update { it.removeInvalidatedMessages() }
            }
            ?.launchIn(viewModelScope)
        messageRepository.observeDeletionLedgerVersion()
            .drop(1)
            .onEach {
                lastSuccessfulState = lastSuccessfulState?.removeInvalidatedMessages()
                _searchState.update { it.removeInvalidatedMessages() }
            }
            .launchIn(viewModelScope)
        observeMessageSearchPolicy()
        loadSearchHistory()
        // Preload the friend cache in the background.
        viewModelScope.launch(ioDispatcher) {
            // Runs on ioDispatcher concurrently with the collectors above; nothing waits for it to
            // finish.
            friendCacheService.initialize(CacheUtils.getUID())
        }
    }

    // Called after every successful search, including epoch-driven re-runs of the same keyword;
    // storage errors are swallowed so history never affects results.
    private fun addSearchHistory(keyword: String) {
        viewModelScope.launch {
            try {
                searchHistoryManager.addSearchHistory(keyword)
                loadSearchHistory() // Reload search history after adding new item
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    private fun clearResults() {
        lastSuccessfulState = null
        _searchState.value = SearchState()
    }

    // Builds the ALL-tab list: each non-empty section gets a HEADER row with id 1, 2 or 3 and an
    // empty title, followed by at most 4 contacts, 13 groups and 5 chats. For example 6 contacts,
    // no groups and 2 chats give 1+4+0+1+2 = 8 rows, and all three empty give an empty list.
    // Callers keep the untrimmed lists in the separate per-tab fields.
    private fun generateAllResultsWithHeaders(
        contactResults: List<SearchAllResult>,
        groupResults: List<SearchAllResult>,
        chatResults: List<SearchAllResult>
    ): List<SearchAllResult> {
        val combinedResults = mutableListOf<SearchAllResult>()

        if (contactResults.isNotEmpty()) {
            combinedResults.add(SearchAllResult(type = SearchResultType.HEADER, id = 1L, title = ""))
            combinedResults.addAll(contactResults.take(4)) // Limit to 4 contacts
        }

        if (groupResults.isNotEmpty()) {
            combinedResults.add(SearchAllResult(type = SearchResultType.HEADER, id = 2L, title = ""))
            combinedResults.addAll(groupResults.take(13))
        }

        if (chatResults.isNotEmpty()) {
            combinedResults.add(SearchAllResult(type = SearchResultType.HEADER, id = 3L, title = ""))
            combinedResults.addAll(chatResults.take(5)) // Limit to 5 chat results
        }

        return combinedResults
    }

    // Null when no history repository was given; passed to isReadable for each chat message.
    private fun getHistorySession(): ConversationHistorySession? = historyBinding?.session

    private fun observeMessageInvalidations() {
        // Revoked messages are mapped to their client id and merged with deleted ids. A non-blank
        // id is recorded and pruned at once from the shown and fallback states. Every emission,
        // blank or not, also bumps the epoch so the search re-runs against the updated set.
        merge(
            messageRepository.observeRevokedMessages().map { it.clientMsgID },
            messageRepository.observeDeletedMessages()
        )
            .onEach { clientMsgId ->
                if (clientMsgId.isNotBlank()) {
                    invalidatedMessageIds.add(clientMsgId)
                    lastSuccessfulState = lastSuccessfulState?.removeInvalidatedMessages()
                    _searchState.update { state -> state.removeInvalidatedMessages() }
                }
                _refreshEpoch.update { it + 1 }
            }
            .launchIn(viewModelScope)
    }

    // When the policy turns on, a non-blank query is searched again so chat hits can return. When
    // it turns off, chat results are stripped from the shown state and the list is rebuilt from
    // contacts and groups. isEmpty is then true only if a keyword is set, nothing is loading and
    // both remaining sections are empty.
    private fun observeMessageSearchPolicy() {
        messageSearchPolicyRepository.allowed
            .onEach { allowed ->
                if (allowed) {
                    if (_searchQuery.value.isNotBlank()) _refreshEpoch.update { it + 1 }
                    return@onEach
                }
                _searchState.update { state ->
                    val results = generateAllResultsWithHeaders(
                        contactResults = state.contactResults,
                        groupResults = state.groupResults,
                        chatResults = emptyList()
                    )
                    state.copy(
                        chatResults = emptyList(),
                        allResults = results,
                        isEmpty = state.keyword.isNotBlank() && !state.isLoading && results.isEmpty()
                    )
                }
                // Cleared so the 1428 fallback cannot bring back chat hits gathered while message
                // search was allowed.
                lastSuccessfulState = null
            }
            .launchIn(viewModelScope)
    }

    // Marks loading, runs the three searches and writes either merged results or an error. Contact
    // and group searches log failures and return empty lists, while the chat search rethrows.
    // Errors reaching the catch below therefore come from the chat path or from the steps after
    // it.
    private suspend fun performSearch(query: String) {
        _searchState.value = _searchState.value.copy(isLoading = true, error = null, isEmpty = false)
        // Read once before starting; when false the chat search is never launched and its slot is
        // an empty list.
        val messageSearchAllowed = messageSearchPolicyRepository.allowed.value
        try {
            // coroutineScope waits for all three async calls; if the chat search throws, the scope
            // cancels the other two and the exception reaches the catch.
            val (rawContactResults, rawGroupResults, rawChatResults) = coroutineScope {
                val contactDeferred = async { searchContactsAndTags(query) }
                val groupDeferred = async { searchGroups(query) }
                val chatDeferred = if (messageSearchAllowed) async { searchChatMessages(query) } else null
                Triple(
                    contactDeferred.await(),
                    groupDeferred.await(),
                    chatDeferred?.await() ?: emptyList()
                )
            }
            // The query may have changed while awaiting; a stale result is dropped silently and
            // state is left to the newer search.
            if (_searchQuery.value != query) return
            // The policy is read again because it may have switched off during the search; chat
            // hits are also filtered against ids invalidated in the meantime.
            val chatResults = if (messageSearchPolicyRepository.allowed.value) {
                rawChatResults.withoutInvalidatedMessages()
            } else {
                emptyList()
            }

            val results = generateAllResultsWithHeaders(
                contactResults = rawContactResults,
                groupResults = rawGroupResults,
                chatResults = chatResults
            )

            // keyword is not set here, so it keeps the value written by setSearchQuery.
            _searchState.value = _searchState.value.copy(
                allResults = results,
                contactResults = rawContactResults,
                groupResults = rawGroupResults,
                chatResults = chatResults,
                isLoading = false,
                error = null,
                isEmpty = results.isEmpty()
            )
            lastSuccessfulState = _searchState.value
            addSearchHistory(query)

        } catch (e: CancellationException) {
            // Rethrown so a cancellation from collectLatest or the scope ends the search instead
            // of being shown as an error.
            throw e
        } catch (throwable: Throwable) {
            // Errors for a query that is no longer current are ignored.
            if (_searchQuery.value != query) return
            val app = throwable.toAppErrorFromSource(ErrSource.OPENIM_SDK)
            val existing = _searchState.value
            // For errCode 1428 from the SDK source, the previous successful results stay, pruned
            // of invalidated messages. The error carries an empty message and retryAfterSeconds,
            // and isEmpty is forced false even if the restored lists are empty.
            if (app.errCode == 1428 && app.source == ErrSource.OPENIM_SDK) {
                _searchState.value = (lastSuccessfulState ?: existing).removeInvalidatedMessages().copy(
                    isLoading = false,
                    keyword = query,
                    error = SearchAllError(
                        message = "",
                        errCode = app.errCode,
                        source = app.source,
                        retryAfterSeconds = app.retryAfterSeconds
                    ),
                    isEmpty = false
                )
            } else {
                // Any other error drops the fallback snapshot and the chat section. Contacts and
                // groups are kept from the current state, which still holds whatever the previous
                // write left. The message falls back to a fixed text when errMsg is empty.
                lastSuccessfulState = null
                val results = generateAllResultsWithHeaders(
                    contactResults = existing.contactResults,
                    groupResults = existing.groupResults,
                    chatResults = emptyList()
                )
                _searchState.value = existing.copy(
                    allResults = results,
                    chatResults = emptyList(),
                    isLoading = false,
                    error = SearchAllError(
                        message = app.errMsg.ifEmpty { "搜尋失敗" },
                        errCode = app.errCode,
                        source = app.source
                    ),
                    isEmpty = results.isEmpty()
                )
            }
        }
    }

    // Reapplies the message filters to an already built state and regenerates the sectioned list.
    // isEmpty can only become true with no error, no loading and a non-blank keyword, so pruning
    // never turns an error or loading state into an empty page.
    private fun SearchState.removeInvalidatedMessages(): SearchState {
        val updatedChatResults = chatResults.withoutInvalidatedMessages()
        val results = generateAllResultsWithHeaders(
            contactResults = contactResults,
            groupResults = groupResults,
            chatResults = updatedChatResults
        )
        return copy(
            chatResults = updatedChatResults,
            allResults = results,
            isEmpty = error == null && !isLoading && keyword.isNotBlank() && results.isEmpty()
        )
    }

    // Maps each SDK conversation hit to one CHAT_MESSAGE result holding its matched messages as
    // details; failures are logged and rethrown for performSearch to handle.
    private suspend fun searchChatMessages(query: String): List<SearchAllResult> {
        return try {
            val sdkResults = messageRepository.searchMessagesByContent(
                keywordList = listOf(query)
            )
            val currentUserId = CacheUtils.getUIDString()

            sdkResults.map { sdk ->
                val isGroup = sdk.conversationID.startsWith("sg_")
                val sdkGroupId = if (isGroup) {
                    sdk.conversationID.substringAfter("sg_").toLongOrNull() ?: 0L
                } else {
                    0L
                }
                val sdkUserId = if (!isGroup) {
                    sdk.conversationID.substringAfter("si_")
                        .split("_")
                        .firstOrNull { it != currentUserId }
                        ?.toLongOrNull() ?: 0L
                } else {
                    0L
                }

                // Each message's seq serves as both id and seqId; nickName prefers a cached remark
                // via resolveRemark, falling back to the SDK nickname or an empty string.
                val details = sdk.messages.map { msg ->
                    SearchResultDetail(
                        id = msg.seq,
                        seqId = msg.seq,
                        userId = msg.sendID.toLongOrNull() ?: 0L,
                        headerImg = msg.senderFaceUrl,
                        message = msg.displayContent,
                        createTime = msg.createTime,
                        nickName = friendCacheService.resolveRemark(
                            friendId = msg.sendID.toLongOrNull() ?: 0L,
                            fallbackNickname = msg.senderNickname ?: ""
                        ),
                        msgType = "txt",
                        clientMsgID = msg.clientMsgID
                    )
                }

                // id is the peer user id when it parsed as positive, otherwise the group id.
                // messageId points at the first detail, and singleMessage is set only when the SDK
                // reports exactly one matching message.
                SearchAllResult(
                    type = SearchResultType.CHAT_MESSAGE,
                    id = if (sdkUserId > 0L) sdkUserId else sdkGroupId,
                    title = if (!isGroup) {
                        // One-to-one titles go through the display name resolver with the SDK
                        // name, the cached remark and the unknown-user label; group titles use
                        // showName as is.
                        ConversationDisplayName.resolveDisplayName(
                            conversationType = 1,
                            showName = sdk.showName,
                            fallbackNickname = friendCacheService.getRemark(sdkUserId),
                            unknownUser = unknownUserLabel
                        )
                    } else {
                        sdk.showName
                    },
                    avatar = sdk.faceURL,
                    highlightText = query,
                    chatSessionId = sdkUserId,
                    groupId = sdkGroupId,
                    messageId = details.firstOrNull()?.id,
                    messageCount = sdk.messageCount,
                    messages = details,
                    conversationID = sdk.conversationID,
                    singleMessage = if (sdk.messageCount == 1) details.firstOrNull()?.message else null
                )
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            Timber.e(error, "searchChatMessages via OpenIM failed")
            throw error
        }
    }

    // Returns one CONTACT result per parsed user id. The LinkedHashMap keeps repository order, and
    // a later friend with the same id replaces the earlier entry in its original slot. Friends
    // whose id does not parse all share key 0, so only the last of them remains. Errors other than
    // cancellation yield an empty list.
    private suspend fun searchContactsAndTags(query: String): List<SearchAllResult> {
        return try {
            val uid = CacheUtils.getUID()
            // Only the first emission of the friend search flow is used; a flow that completes
            // without emitting gives no contacts.
            val friends = friendRepository.searchFriends(uid, query).firstOrNull() ?: emptyList()
            val matchingTags = emptyList<ResponseTagItem>()

            val byId = LinkedHashMap<Long, SearchAllResult>()
            friends.forEach { f ->
                val userId = f.userID.toLongOrNull() ?: 0L
                val tagNames = matchingTags.filter { tag ->
                    tag.tagName.contains(query, ignoreCase = true) &&
                        (tag.tagMember?.any { m -> m.id == userId } == true)
                }.map { it.tagName }
                // Title prefers a non-empty remark and otherwise uses the nickname; remarkName
                // stores an empty string when the remark is null.
                byId[userId] = SearchAllResult(
                    type = SearchResultType.CONTACT,
                    id = userId,
                    title = f.remark?.takeIf { it.isNotEmpty() } ?: f.nickname,
                    avatar = f.faceURL,
                    nickName = f.nickname,
                    remarkName = f.remark ?: "",
                    matchedTags = tagNames.takeIf { it.isNotEmpty() },
                    originalData = f
                )
            }

            val tagHits = matchingTags.filter { tag ->
                tag.tagName.contains(query, ignoreCase = true)
            }
            tagHits.forEach { tag ->
                tag.tagMember?.forEach { m ->
                    if (!byId.containsKey(m.id)) {
                        byId[m.id] = SearchAllResult(
                            type = SearchResultType.CONTACT,
                            id = m.id,
                            title = friendCacheService.resolveRemark(m.id, m.name),
                            avatar = "",
                            remarkName = "",
                            matchedTags = listOf(tag.tagName),
                            nickName = m.name
                        )
                    }
                }
            }

            byId.values.toList()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "searchContactsAndTags failed")
            emptyList()
        }
    }

    // Turns each group hit into a GROUP result whose matchedMembers lists member display names, or
    // is null when none matched. Errors other than cancellation are logged and give an empty list,
    // so contacts can still show.
    private suspend fun searchGroups(query: String): List<SearchAllResult> {
        return try {
            val withMembers = groupListRepository.searchGroupsWithMembers(query)
            withMembers.map { item: GroupSearchWithMembersResult ->
                SearchAllResult(
                    type = SearchResultType.GROUP,
                    id = item.group.groupId,
                    title = item.group.groupName ?: "",
                    avatar = item.group.groupImg,
                    groupId = item.group.groupId,
                    originalData = item.group,
                    matchedMembers = item.matchedMembers.map { m -> m.displayName }.takeIf { it.isNotEmpty() }
                )
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "searchGroups failed")
            emptyList()
        }
    }

    // Hides chat messages whose client id was revoked or deleted, is deleted in the repository
    // session, or is unreadable in the bound history. Messages without a client id pass the first
    // filter, and with no history repository the second keeps everything.
    private fun List<SearchAllResult>.withoutInvalidatedMessages(): List<SearchAllResult> =
        mapNotNull { result ->
            val visibleMessages = result.messages.filter { message ->
                message.clientMsgID?.let {
                    it !in invalidatedMessageIds && !messageRepository.isDeletedInSession(it)
                } ?: true
            }.filter { message ->
                historyRepository?.isReadable(
                    session = getHistorySession(),
                    conversationID = result.conversationID,
                    seq = message.seqId
                ) ?: true
            }
            when {
                // A conversation with no visible messages left is dropped. If some were removed,
                // the count, first id and singleMessage are recomputed: three messages with one
                // revoked give messageCount 2, and singleMessage comes from the last remaining
                // message. Unchanged results are returned as the same instance.
                visibleMessages.isEmpty() -> null
                visibleMessages.size != result.messages.size -> result.copy(
                    messageCount = visibleMessages.size,
                    messageId = visibleMessages.first().id,
                    singleMessage = visibleMessages.last().message,
                    messages = visibleMessages
                )
                else -> result
            }
        }

    // Resubmitting the current text would not change the query flow, so the epoch is bumped to
    // search again without the debounce, and shown results are kept. New text instead replaces the
    // whole state with a fresh one that carries only the keyword.
    fun setSearchQuery(query: String) {
        if (_searchQuery.value == query) {
            _refreshEpoch.update { it + 1 }
            return
        }
        _searchQuery.value = query
        // Reset the state, keeping only the new keyword
        lastSuccessfulState = null
        _searchState.value = SearchState(keyword = query)
    }

    fun setCurrentTab(tab: SearchTab) {
        _currentTab.value = tab
    }

    fun onSearchResultClick(result: SearchAllResult) {
        // No result type triggers an action here
        when (result.type) {
            SearchResultType.CONTACT -> {
            }
            SearchResultType.GROUP -> {
            }
            SearchResultType.CHAT_MESSAGE -> {
            }
            SearchResultType.HEADER -> {
            }
        }
    }
    
    // Clears and then reloads history; a failing clear skips the reload, leaving the current list
    // as it is.
    fun clearAllSearchHistory() {
        viewModelScope.launch {
            try {
                searchHistoryManager.clearSearchHistory()
                loadSearchHistory() // Reload to show empty list
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }
    
    // Deletes one entry and then reloads; a failing delete skips the reload.
    fun deleteSearchHistory(searchHistory: SearchHistory) {
        viewModelScope.launch {
            try {
                searchHistoryManager.deleteSearchHistory(searchHistory)
                loadSearchHistory() // Reload search history after deletion
            } catch (e: Exception) {
                // Ignore failures
            }
        }
    }

    // Each call launches its own load, and a failed load shows an empty list rather than an error.
    fun loadSearchHistory() {
        viewModelScope.launch {
            try {
                val history = searchHistoryManager.getSearchHistory()
                _searchHistory.value = history
            } catch (e: Exception) {
                // Fall back to an empty history
                _searchHistory.value = emptyList()
            }
        }
    }

    fun onSearchHistoryClick(searchHistory: SearchHistory) {
        // Takes the same path as typing: a keyword equal to the current query forces a re-search
        // through the epoch.
        setSearchQuery(searchHistory.keyword)
    }
}
