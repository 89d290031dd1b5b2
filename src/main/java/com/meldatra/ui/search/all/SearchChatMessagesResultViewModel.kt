/*
 * Holds the search-result message list for one conversation and keeps it filtered against revoked
 * or deleted messages, session deletions and history readability. Each filtered list is published
 * to `uiState` and written back to `SearchChatMessageManager` through `writeSnapshot`. A load
 * starts at `loadMessages`. With a history repository it runs in a coroutine that resolves the
 * conversation ID, watches or refreshes history and then publishes, and `fetchMessages` can re-run
 * the keyword search. `loadedData` identifies the current request, so coroutines drop results
 * whose data has since been replaced, and `refreshJob` keeps at most one load or fetch running.
 */
package com.meldatra.ui.search.all

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.entity.kotlin.SearchResultDetail
import com.meldatra.core.repository.contract.ConversationHistoryState
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import com.meldatra.ui.utils.ConversationHistoryBinder
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * When `historyRepository` is null, `loadMessages` publishes synchronously without a coroutine,
 * and the readability check in `visible` passes every message.
 */
class SearchChatMessagesResultViewModel(
    internal val messageRepository: IMessageRepository,
    private val friendCacheService: FriendCacheService,
    private val searchResultDataManager: SearchChatMessageManager,
    private val messageSearchPolicyRepository: IMessageSearchPolicyRepository,
    internal val historyRepository: IConversationHistoryRepository? = null
) : ViewModel() {
    
    /**
     * Failures set `errorMessage` to an empty string, so a non-null value marks an error;
     * `retryAfterSeconds` is only filled on the 1428 path in `fetchMessages`.
     */
    data class UiState(
        val isLoading: Boolean = false,
        val messages: List<SearchResultDetail> = emptyList(),
        val errorMessage: String? = null,
        val errCode: Int = -1,
        val source: ErrSource = ErrSource.UNKNOWN,
        val retryAfterSeconds: Long? = null
    )

    /**
     * Coroutines compare this by reference (`!==`) after each suspension and discard their results
     * if a newer load replaced it.
     */
    private var loadedData: SearchChatMessageManager.SearchChatMessagesData? = null
    /**
     * Every new load, every refresh and a policy revocation cancel this job before starting
     * anything else.
     */
    private var refreshJob: Job? = null
    val messageSearchAllowed = messageSearchPolicyRepository.allowed

    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()
    /**
     * Never cleared, so an ID revoked or deleted once stays hidden across later loads in this
     * ViewModel.
     */
    private val invalidatedMessageIds = linkedSetOf<String>()
    /**
     * Bound to the UID string read at construction; its session is what `visible` and
     * `observeRemoval` compare against.
     */
    private val historyBinding = historyRepository?.let {
        ConversationHistoryBinder(it, CacheUtils.getUIDString())
    }
    private val historySession get() = historyBinding?.session
    internal var conversationID: String = ""
    /**
     * Removal revisions per conversation captured on the public load. For example, a value of 3
     * here and 4 in a later snapshot marks the conversation as removed.
     */
    private var removalRevisionsAtEntry: Map<String, Long> = emptyMap()
    private val _privateConversationRemoved = MutableStateFlow(false)
    val privateConversationRemoved: StateFlow<Boolean> = _privateConversationRemoved.asStateFlow()

    init {
        observeMessageInvalidations()
        historyRepository?.state
            ?.onEach { state ->
            if (historyBinding?.bindSnapshot(state) == true) {
                loadedData?.let { loadMessages(it, captureEntry = false, refreshAfterLoad = true) }
            }
            // The new history state can change readability, so the shown list is re-filtered even
            // without a reload.
            val filteredMessages = visible(_uiState.value.messages)
            if (filteredMessages != _uiState.value.messages) {
                _uiState.value = _uiState.value.copy(messages = filteredMessages)
                loadedData?.let { writeSnapshot(it, filteredMessages) }
            }
            observeRemoval(state)
        }
            ?.launchIn(viewModelScope)
        // `drop(1)` skips the first emission, so only later ledger changes trigger re-filtering.
        messageRepository.observeDeletionLedgerVersion()
            .drop(1)
            .onEach {
                val filteredMessages = visible(_uiState.value.messages)
                if (filteredMessages != _uiState.value.messages) {
                    _uiState.value = _uiState.value.copy(messages = filteredMessages)
                    loadedData?.let { writeSnapshot(it, filteredMessages) }
                }
            }
            .launchIn(viewModelScope)
        messageSearchAllowed.onEach {
            // Revoking search clears everything to the default state; allowing it again does not
            // reload by itself.
            if (!it) {
                refreshJob?.cancel()
                _uiState.value = UiState()
            }
        }.launchIn(viewModelScope)
    }
    
    /**
     * 加載訊息
     */
    fun loadMessages(data: SearchChatMessageManager.SearchChatMessagesData) {
        // Public entry: captures the removal baseline and skips the follow-up keyword search.
        loadMessages(data, captureEntry = true, refreshAfterLoad = false)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    private fun loadMessages(
        data: SearchChatMessageManager.SearchChatMessagesData,
        captureEntry: Boolean,
        refreshAfterLoad: Boolean
    ) {
        // The old job is cancelled before `loadedData` is swapped, so its stale-result checks see
        // the new data.
        refreshJob?.cancel()
        loadedData = data
        conversationID = data.conversationID
        // Internal reloads keep the original baseline, so a removal that happened after the user
        // entered is still reported.
        if (captureEntry) {
            removalRevisionsAtEntry = historyRepository
                ?.state
                ?.value
                ?.removedPrivateConversations
                .orEmpty()
        }
        _privateConversationRemoved.value = false
        // Without history support the list is published at once, and the snapshot is rewritten
        // only if filtering dropped something.
        if (historyRepository == null) {
            _uiState.value = UiState(messages = if (messageSearchAllowed.value) visible(data.messages) else emptyList())
            if (messageSearchAllowed.value && _uiState.value.messages != data.messages) {
                writeSnapshot(data, _uiState.value.messages)
            }
            return
        }
        _uiState.value = UiState(isLoading = true)
        // The list passed in is published after history is set up, not the result of a new search.
        val fallbackMessages = data.messages.toList()
        val repository = historyRepository
        refreshJob = viewModelScope.launch {
            try {
                // A blank ID is resolved from the session and group IDs, with 0 for nulls; a null
                // result throws and reaches the error branch.
                val resolvedConversationId = data.conversationID.takeIf(String::isNotBlank)
                    ?: messageRepository.getConversationID(data.chatSessionId ?: 0L, data.groupId ?: 0L)
                    ?: error("Missing search conversation")
                if (loadedData !== data) return@launch
                conversationID = resolvedConversationId
                observeRemoval(repository.state.value)
                // A null or 0 group ID means a private chat: it is watched by session ID, and
                // groups are refreshed instead.
                if ((data.groupId ?: 0L) == 0L) {
                    repository.watchPrivateConversation(resolvedConversationId, (data.chatSessionId ?: 0L).toString())
                } else {
                    repository.refresh(listOf(resolvedConversationId))
                }
                if (loadedData === data && messageSearchAllowed.value) {
                    val filteredMessages = visible(fallbackMessages)
                    writeSnapshot(data, filteredMessages)
                    _uiState.value = UiState(messages = filteredMessages)
                    // `fetchMessages` runs inside this same job, so cancelling `refreshJob` also
                    // stops the re-search.
                    if (refreshAfterLoad && data.searchKeyword.isNotBlank()) {
                        fetchMessages(data)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled load does not post an error state through the generic
                // catch below.
                throw e
            } catch (e: Exception) {
                if (loadedData !== data) return@launch
                val failure = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                // Any other failure on the current load replaces the list with an empty error
                // state.
                _uiState.value = UiState(
                    errorMessage = "",
                    errCode = failure.errCode,
                    source = failure.source
                )
            }
        }
    }

    /**
     * 訊息點擊事件
     */
    fun onMessageClick(message: SearchResultDetail) {
        // 目前暫時只記錄日誌
        Timber.d("點擊訊息：${message.id}")
    }
    
    /**
     * 重新加載訊息（如果需要刷新）
     */
    private suspend fun fetchMessages(data: SearchChatMessageManager.SearchChatMessagesData) {
        // Current messages stay visible while the re-search runs.
        _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
        try {
            val sessionID = data.chatSessionId ?: 0L
            val groupID = data.groupId ?: 0L
            // `check` throws `IllegalStateException`, which the generic catch turns into an error
            // state.
            check(sessionID > 0 || groupID > 0) { "Missing search conversation" }

            val freshConversationID = messageRepository
                .getConversationID(sessionID, groupID)
                ?.takeIf { it.isNotBlank() }
                ?: error("Unable to resolve conversation for search refresh")
            if (loadedData !== data) return
            conversationID = freshConversationID
            historyRepository?.let { repository ->
                observeRemoval(repository.state.value)
                if (groupID == 0L) {
                    repository.watchPrivateConversation(freshConversationID, sessionID.toString())
                } else {
                    repository.refresh(listOf(freshConversationID))
                }
            }
            val res = messageRepository.searchMessagesByContent(
                keywordList = listOf(data.searchKeyword),
                conversationID = freshConversationID
            )

            // `seq` fills both the first and sixth arguments, a non-numeric `sendID` becomes 0,
            // and the type is fixed to "txt".
            val messages = res.flatMap { item ->
                item.messages.map { e ->
                    SearchResultDetail(
                        e.seq,
                        e.sendID.toLongOrNull() ?: 0L,
                        e.senderFaceUrl,
                        e.displayContent,
                        e.createTime,
                        e.seq,
                        friendCacheService.resolveRemark(e.sendID.toLongOrNull() ?: 0L, e.senderNickname),
                        "txt",
                        e.clientMsgID
                    )
                }
            }
            if (messageSearchAllowed.value && loadedData === data) {
                val filteredMessages = visible(messages)
                writeSnapshot(data, filteredMessages)
                _uiState.value = UiState(messages = filteredMessages)
            }
        } catch (e: CancellationException) {
            throw e
        }catch (e: Exception) {
            // Failures for a replaced request, or after search was disallowed, are dropped without
            // logging.
            if (!messageSearchAllowed.value || loadedData !== data) return
            Timber.e(e, "重新載入搜尋訊息失敗")
            val failure = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
            // 錯誤碼 1428：保留現有結果並帶上重試等待秒數
            if (failure.errCode == 1428 &&
                failure.source == ErrSource.OPENIM_SDK
            ) {
                // Keeps the existing results, re-filtered, and records the error alongside them.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    messages = visible(_uiState.value.messages),
                    errorMessage = "",
                    errCode = failure.errCode,
                    source = failure.source,
                    retryAfterSeconds = failure.retryAfterSeconds
                )
                return
            }
            // The manager's snapshot is cleared too, so it does not keep results the screen no
            // longer shows.
            writeSnapshot(data, emptyList())
            _uiState.value = UiState(
                messages = emptyList(),
                errorMessage = "",
                errCode = failure.errCode,
                source = failure.source
            )
        }
    }

    private fun observeMessageInvalidations() {
        // Revoked messages are mapped to their client IDs, so both streams emit plain message IDs.
        merge(
            messageRepository.observeRevokedMessages().map { it.clientMsgID },
            messageRepository.observeDeletedMessages()
        )
            .onEach { clientMessageId ->
                if (clientMessageId.isNotBlank()) {
                    invalidatedMessageIds += clientMessageId
                    val filteredMessages = _uiState.value.messages.filterNot {
                        it.clientMsgID in invalidatedMessageIds
                    }
                    if (filteredMessages != _uiState.value.messages) {
                        _uiState.value = _uiState.value.copy(messages = filteredMessages)
                        loadedData?.let { writeSnapshot(it, filteredMessages) }
                    }
                }
                // Runs for every event, blank IDs included, and cancels any load in progress.
                refreshMessages()
            }
            .launchIn(viewModelScope)
    }

    private fun refreshMessages() {
        // The job is cancelled before the guards, so even an early return stops running work.
        refreshJob?.cancel()
        val data = loadedData ?: return
        if (data.searchKeyword.isBlank() || !messageSearchAllowed.value) return
        refreshJob = viewModelScope.launch { fetchMessages(data) }
    }

    /**
     * A message stays only if it is not invalidated, not deleted in the session and readable in
     * history. A null `clientMsgID` passes the first two checks.
     */
    internal fun visible(messages: List<SearchResultDetail>): List<SearchResultDetail> {
        return messages.filter {
            it.clientMsgID !in invalidatedMessageIds &&
                it.clientMsgID?.let(messageRepository::isDeletedInSession) != true &&
                (historyRepository?.isReadable(
                    historySession,
                    conversationID,
                    it.seqId
                ) ?: true)
        }
    }

    /**
     * Only applies to private chats with a resolved ID, and only when the snapshot session, the
     * binder session and the repository's current session all match.
     */
    internal fun observeRemoval(snapshot: ConversationHistoryState) {
        val data = loadedData ?: return
        if ((data.groupId ?: 0L) != 0L ||
            conversationID.isBlank() ||
            snapshot.session != historySession ||
            historyRepository?.currentSession() != historySession
        ) return
        // Missing revisions count as 0, so a first removal (1 > 0) raises the flag; it stays
        // raised until the next `loadMessages`.
        val current = snapshot.removedPrivateConversations[conversationID] ?: 0L
        val atEntry = removalRevisionsAtEntry[conversationID] ?: 0L
        if (current > atEntry) _privateConversationRemoved.value = true
    }

    internal fun writeSnapshot(
        data: SearchChatMessageManager.SearchChatMessagesData,
        messages: List<SearchResultDetail>
    ) {
        // Uses the ViewModel's resolved `conversationID` rather than `data.conversationID`, and
        // prefers the session carried in `data` over the binder's session.
        searchResultDataManager.startSearch(
            sessionName = data.sessionName,
            searchKeyword = data.searchKeyword,
            chatSessionId = data.chatSessionId ?: 0L,
            groupId = data.groupId ?: 0L,
            messages = messages,
            conversationID = conversationID,
            session = data.historySession ?: historySession
        )
    }
}
