package com.meldatra.ui.contacts

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.entity.kotlin.FriendApplication
import com.meldatra.core.entity.kotlin.FriendItem
import com.meldatra.core.entity.kotlin.RequestFriendApplication
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendApplicationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * ViewModel for managing data related to the Contacts screen.
 * This includes the friend list and handling user selection state.
 */
class FriendViewModel(
    private val friendRepository: IFriendRepository,
    private val friendApplicationCacheRepository: IFriendApplicationRepository,
    private val conversationRepository: IConversationRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    // 當前用戶 ID
    private val currentUserId: Long = CacheUtils.getUID()

    // Trigger for refreshing friend applications
    private val refreshTrigger = kotlinx.coroutines.flow.MutableStateFlow(System.currentTimeMillis())

    /**
     * Emits a FriendOperationErrorEvent whenever a friend operation (e.g., accept/reject) fails.
     * Internal code should emit with: _errorMsg.emit(FriendOperationErrorEvent(...))
     */
    private val _errorMsg = MutableSharedFlow<FriendOperationErrorEvent>()
    val errorMsg: SharedFlow<FriendOperationErrorEvent> = _errorMsg.asSharedFlow()

    private val _selectedFriendId = MutableStateFlow<String?>(null)
    val selectedFriendId: StateFlow<String?> = _selectedFriendId

    // Search query state
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    // Sort option state
    private val _sortOption = MutableStateFlow(FriendSortOption.RECENTLY_ADDED)
    val sortOption: StateFlow<FriendSortOption> = _sortOption

    /**
     * 好友列表：依排序選項排序，並依搜尋字串（不分大小寫）過濾顯示名稱
     */
    val friendList: StateFlow<List<FriendEntity>> = combine(
        friendRepository.getFriendList(currentUserId),
        sortOption,
        searchQuery
    ) { list, sort, query ->
        val sorted = sortFriends(list, sort)
        if (query.isBlank()) {
            sorted
        } else {
            val lowerQuery = query.lowercase()
            sorted.filter { it.displayName.lowercase().contains(lowerQuery) }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    enum class FriendSortOption {
        NAME,
        RECENTLY_CHAT,
        RECENTLY_ADDED
    }

    // UI 顯示狀態 / UI display state
    sealed class UiState {
        data class SuccessState(
            val sections: List<ListItem>
        ) : UiState() {
            override fun toString(): String = "Success(sections=$sections)"
        }
        data class ErrorState(
            val message: String,
            val errCode: Int,
            val source: ErrSource
        ) : UiState() {
            override fun toString(): String = "Error(message=$message, errCode=$errCode, source=$source)"
        }
        object LoadingState2 : UiState()
    }

    /**
     * 封裝 UI 使用的統一列表項目類型:
     * - HeaderItem: 區塊標題
     * - AppItem: 好友申請
     */
    sealed class ListItem {
        data class HeaderItem(val headerType: com.meldatra.core.entity.kotlin.FriendApplicationHeaderType) : ListItem() {
            override fun toString(): String = "Header(title=$headerType)"
        }
        data class AppItem(val app: FriendApplication) : ListItem() {
            override fun toString(): String = "Item(app=$app)"
        }
    }
    
    /**
     * 取得字母、數字、漢字分組
     **/
    fun charType(str: String?): Int {
        val ch = str?.firstOrNull() ?: return 5   // 5: 空字元
        return when {
            Regex("[\\u4e00-\\u9fa5]").containsMatchIn(ch.toString()) -> 2   // 2: 漢字
            ch.isLetter() -> 1                    // 1: 字母
            ch.isDigit() -> 3                     // 3: 數字
            else -> 4                             // 4 : Unicode
        }
    }

    /**
     * Mark all pending friend applications as read.
     */
    suspend fun markAllAsRead() = withContext(ioDispatcher) {
        friendApplicationCacheRepository.markAllPendingAsRead()
        Timber.d("All pending friend applications marked as read")
    }

    private fun sortFriends(friends: List<FriendEntity>, sortOption: FriendSortOption): List<FriendEntity> {
        return when (sortOption) {
            FriendSortOption.NAME -> {
                friends
                    .sortedWith(
                        DisplayNameTieComparator(
                            SortCharTieComparator(Comparator { a, b ->
                                compareValues(charType(a.sortChar), charType(b.sortChar))
                            })
                        )
                    )
            }
            FriendSortOption.RECENTLY_CHAT -> {
                val latestTimes = conversationRepository.getMessageSessionsState().value
                    .filter { it.conversationType == 1 && !it.userID.isNullOrBlank() }
                    .associate { it.userID!! to it.latestMsgSendTime }
                val byChatTime = ChatTimeComparator(latestTimes)
                val byType = CharTypeTieComparator(byChatTime, this)
                val byNameAsc = NameTieBreakComparator(byType)
                friends.sortedWith(byNameAsc)
            }
            FriendSortOption.RECENTLY_ADDED -> {
                friends.sortedWith(CreateTimeComparator())
            }
        }
    }

    /**
     * 好友申請列表的 UI 狀態，每次 [refreshFriendApplications] 時重新建立。
     */
    val friendApplicationUiState: StateFlow<UiState> = refreshTrigger.flatMapLatest { _ ->
        friendApplicationCacheRepository.getApplications()
            .map { statusList ->
                // 好友申請一進入列表就清零角標（每次多次打開或重新整理都清除）
                markAllAsRead()
                val apps = statusList.map { status -> status.toFriendApplication() }
                val (pending, recent) = apps.partition { a -> a.status == 0 }
                val sections = mutableListOf<ListItem>()
                if (pending.isNotEmpty()) {
                    sections += ListItem.HeaderItem(com.meldatra.core.entity.kotlin.FriendApplicationHeaderType.PENDING)
                    sections += pending.map { ListItem.AppItem(it) }
                }
                if (recent.isNotEmpty()) {
                    sections += ListItem.HeaderItem(com.meldatra.core.entity.kotlin.FriendApplicationHeaderType.RECENT)
                    sections += recent.map { ListItem.AppItem(it) }
                }
                UiState.SuccessState(sections.toList()) as UiState
            }.catch { e ->
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                val state: UiState = UiState.ErrorState(appError.errMsg.ifEmpty { "錯誤" }, appError.errCode, appError.source)
                emit(state)
            }
            .flowOn(ioDispatcher)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), UiState.LoadingState2)

    /**
     * Force a reactive refresh of the friend application list.
     * 此函式僅更新 trigger。
     */
    fun refreshFriendApplications() {
        refreshTrigger.value = System.currentTimeMillis()
    }

    /** Accept a friend application (writes to cache first, then attempts to refresh friend list). */
    suspend fun accept(application: RequestFriendApplication) = withContext(ioDispatcher) {
        try {
            friendApplicationCacheRepository.updateStatus(application.id, 1) // 1 = ACCEPTED
            friendApplicationCacheRepository.markAsRead(application.id)
            friendRepository.getFriendList(CacheUtils.getUID(), forceRefresh = true)
            refreshFriendApplications()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "accept failed")
            // 轉換為 App 統一錯誤並透過 errorMsg 傳遞給 UI 層
            val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
            _errorMsg.emit(
                FriendOperationErrorEvent(
                    message = appError.errMsg.ifEmpty { "操作失敗" },
                    errCode = appError.errCode,
                    source = appError.source
                )
            )
        }
    }

    /** Reject a friend application (writes to cache). */
    suspend fun reject(application: RequestFriendApplication) = withContext(ioDispatcher) {
        try {
            friendApplicationCacheRepository.updateStatus(application.id, 2) // 2 = REJECTED
            friendApplicationCacheRepository.markAsRead(application.id)
            refreshFriendApplications()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Timber.e(e, "reject failed")
            val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
            _errorMsg.emit(
                FriendOperationErrorEvent(
                    message = appError.errMsg.ifEmpty { "操作失敗" },
                    errCode = appError.errCode,
                    source = appError.source
                )
            )
        }
    }

    fun selectFriend(id: String) {
        _selectedFriendId.value = id
    }

    /**
     * Update search query.
     * Trims whitespace; triggers reactive filtering via combine().
     */
    fun setSearchQuery(query: String) {
        _searchQuery.value = query.trim()
    }

    fun setSortOption(option: FriendSortOption) {
        _sortOption.value = option
    }

    /**
     * Retrieves the FriendItem object for the currently selected contact.
     * 從 FriendEntity 轉換為 FriendItem 供 UI 使用。
     */
    fun getSelectedFriendItem(): FriendItem? {
        val currentList = friendList.value
        val selectedId = selectedFriendId.value

        return if (currentList.isNotEmpty() && selectedId != null) {
            currentList.find { it.userID == selectedId }?.let { entity ->
                FriendItem(
                    id = entity.userID?.toLongOrNull() ?: 0L,
                    name = entity.displayName,
                    avatarUrl = entity.faceURL ?: "",
                    chatId = "",
                    sessionId = "",
                    mySessionId = ""
                )
            }
        } else null
    }

    /** Reactive unread badge (Flow) */
    fun getUnreadCount(): Flow<Int> = friendApplicationCacheRepository
        .observeUnreadCount()
        .onStart {
            // 僅刷新資料，不自動標記已讀，讓紅點數保持反映真實未讀數
            try {
                friendApplicationCacheRepository.refresh()
                Timber.d("Friend application cache refreshed on getUnreadCount() start")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "Error refreshing friend application cache on getUnreadCount() start")
            }
        }

    /** LiveData version of the unread badge */
    fun getUnreadCountLiveData(): LiveData<Int> = friendApplicationCacheRepository
        .observeUnreadCount()
        .onStart {
            // 僅刷新資料，不自動標記已讀，讓紅點數保持反映真實未讀數
            try {
                friendApplicationCacheRepository.refresh()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.e(e, "Error refreshing friend application cache on getUnreadCountLiveData() start")
            }
        }
        .asLiveData()
}
