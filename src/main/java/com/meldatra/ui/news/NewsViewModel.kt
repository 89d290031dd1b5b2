package com.meldatra.ui.news

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.connectivity.IConnectivityChecker
import com.meldatra.core.database.entity.MessageSessionUiItem
import com.meldatra.core.repository.contract.ConversationReadFailure
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.MarkAllReadResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.common.popupWindow.MessageSessionFilter
import com.meldatra.ui.error.ErrorConverter
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Chat list ("news") screen: the conversation list with its filter, pin/mute/unread/delete
 * actions, mark-all-read, and the online-status hold for the one-to-one chats shown.
 */
class NewsViewModel(
    private val conversationRepository: IConversationRepository,
    private val friendRepository: IFriendRepository,
    private val groupListRepository: IGroupListRepository,
    private val connectivityChecker: IConnectivityChecker,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    data class NewsViewState(
        val items: List<MessageSessionUiItem> = emptyList(),
        val currentFilter: MessageSessionFilter = MessageSessionFilter.ALL,
        val isInitialSyncing: Boolean = false,
        val showInitialSyncHint: Boolean = false,
        val showNetworkError: Boolean = false,
        val showEmpty: Boolean = false,
        val isFilterHidden: Boolean = false,
        val shouldElevateFilterBar: Boolean = false,
        val error: Triple<Int, String, ErrSource>? = null,
    ) {
        val filteredChatSessions: List<MessageSessionUiItem>? get() = items

        fun hasUnread(): Boolean = items.any { it.unreadCount > 0 }
    }

    private val onlineHolder = "news-${UUID.randomUUID()}"
    private var onlineHoldJob: Job? = null

    private val _filter = MutableStateFlow(MessageSessionFilter.ALL)
    private val _networkError = MutableStateFlow(false)

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _markAllRead = MutableSharedFlow<MarkAllReadResult>(extraBufferCapacity = 1)
    val markAllRead: SharedFlow<MarkAllReadResult> = _markAllRead.asSharedFlow()

    /** first = success; second = error code on failure. */
    private val _updateTopResponse = MutableSharedFlow<Pair<Boolean, Int>>(extraBufferCapacity = 1)
    val updateTopResponse: SharedFlow<Pair<Boolean, Int>> = _updateTopResponse.asSharedFlow()

    /** Every session with its group's pending join-request count filled in. */
    private val allItems = combine(
        conversationRepository.getMessageSessionsState(),
        groupListRepository.observeGroupApplicationCounts(),
    ) { sessions, applyCounts ->
        sessions.map { entity ->
            val item = MessageSessionUiItem.fromEntity(entity)
            val count = item.groupID?.let { applyCounts[it] } ?: 0
            if (count != 0) item.copy(groupJoinApplyCount = count) else item
        }
    }

    val viewState: StateFlow<NewsViewState> = combine(
        allItems,
        _filter,
        conversationRepository.getInitialSyncInProgress(),
        _networkError,
    ) { all, filter, syncing, networkError ->
        val items = when (filter) {
            MessageSessionFilter.ALL -> all
            MessageSessionFilter.UNREAD -> all.filter { it.unreadCount > 0 }
            MessageSessionFilter.GROUP -> all.filter { it.isGroup && !it.isNotificationConversation }
        }
        NewsViewState(
            items = items,
            currentFilter = filter,
            isInitialSyncing = syncing,
            showInitialSyncHint = syncing && all.isEmpty(),
            showNetworkError = networkError,
            showEmpty = !syncing && items.isEmpty(),
            isFilterHidden = all.isEmpty(),
            shouldElevateFilterBar = items.isNotEmpty(),
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, NewsViewState())

    fun setFilter(filter: MessageSessionFilter) {
        _filter.value = filter
    }

    /** Reloads the list; with refresh true the pull-to-refresh spinner is shown meanwhile. */
    fun getAllChatSessionList(refresh: Boolean) {
        viewModelScope.launch {
            _networkError.value = !connectivityChecker.isConnected()
            if (refresh) _isRefreshing.value = true
            try {
                withContext(ioDispatcher) { conversationRepository.refreshFromServer() }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.w(e, "NewsViewModel: refresh failed")
            } finally {
                if (refresh) _isRefreshing.value = false
            }
        }
    }

    fun subscribeOnlineStatus() {
        onlineHoldJob?.cancel()
        onlineHoldJob = viewModelScope.launch {
            val ids = viewState.value.items
                .filter { !it.isGroup }
                .mapNotNull { it.userID }
                .distinct()
            if (ids.isEmpty()) return@launch
            runCatching { friendRepository.fetchUsersLastOnline(ids) }
                .onFailure { Timber.w(it, "NewsViewModel: fetchUsersLastOnline failed") }
            runCatching { friendRepository.subscribeFriendsOnlineStatus(onlineHolder, ids) }
                .onFailure { Timber.w(it, "NewsViewModel: subscribeFriendsOnlineStatus failed") }
        }
    }

    fun unsubscribeOnlineStatus() {
        onlineHoldJob?.cancel()
        onlineHoldJob = null
        friendRepository.releaseFriendsOnlineStatus(onlineHolder)
    }

    /** Marks every conversation read and reports how many were attempted and done. */
    fun markAllSessionsRead() {
        viewModelScope.launch {
            val attempted = viewState.value.items.count { it.unreadCount > 0 }
            val result = try {
                withContext(ioDispatcher) { conversationRepository.markAllAsRead() }
                MarkAllReadResult(attempted, attempted)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                val err = ErrorConverter.toAppError(e, ErrSource.UNKNOWN)
                MarkAllReadResult(
                    attempted, 0,
                    listOf(ConversationReadFailure("", unreadError = err))
                )
            }
            _markAllRead.emit(result)
        }
    }

    fun updateSessionTop(chatSessionId: Long, groupId: Long, isTop: Int) =
        runTopAction { conversationRepository.updateIsTop(chatSessionId, groupId, isTop) }

    fun updateSessionTopByConvId(conversationID: String, isTop: Int) =
        runTopAction { conversationRepository.updateIsTopByConvId(conversationID, isTop) }

    fun updateSessionDoNotDisturb(chatSessionId: Long, groupId: Long, isNotDisturb: Int) =
        runAction { conversationRepository.updateIsNotDisturb(chatSessionId, groupId, isNotDisturb) }

    fun updateSessionDoNotDisturbByConvId(conversationID: String, isNotDisturb: Int) =
        runAction { conversationRepository.updateIsNotDisturbByConvId(conversationID, isNotDisturb) }

    fun updateSessionUnread(chatSessionId: Long, groupId: Long, unreadCount: Long) =
        runAction { conversationRepository.updateUnreadCount(chatSessionId, groupId, unreadCount) }

    fun updateSessionUnreadByConvId(conversationID: String, unreadCount: Long) =
        runAction { conversationRepository.updateUnreadCountByConvId(conversationID, unreadCount) }

    fun deleteSession(chatSessionId: Long, groupId: Long) =
        runAction { conversationRepository.deleteSession(chatSessionId, groupId) }

    fun deleteSessionByConvId(conversationID: String) =
        runAction { conversationRepository.deleteSessionByConvId(conversationID) }

    private fun runAction(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                withContext(ioDispatcher) { block() }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.w(e, "NewsViewModel: session action failed")
            }
        }
    }

    /** Pin changes report their outcome, so a failure can be shown. */
    private fun runTopAction(block: suspend () -> Unit) {
        viewModelScope.launch {
            val response = try {
                withContext(ioDispatcher) { block() }
                true to 0
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                false to ErrorConverter.toAppError(e, ErrSource.UNKNOWN).errCode
            }
            _updateTopResponse.emit(response)
        }
    }

    override fun onCleared() {
        friendRepository.releaseFriendsOnlineStatus(onlineHolder)
        super.onCleared()
    }
}
