/*
 * Feeds a contacts screen with one flat list of rows. Friends from the repository are sorted by
 * the selected option into friendList, and that list is combined with the group list, the
 * online-status map and the sort option to build group-section, header and friend items. The group
 * list is filled both by a repository observer and by reloadData's network refresh. reloadData
 * skips while a refresh runs, and unless forced it also skips within five seconds of the last
 * completed sync. Online-status subscriptions are held under one per-instance holder key;
 * unsubscribeOnlineStatus cancels a pending subscribe and releases that key.
 */
package com.meldatra.ui.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.core.repository.contract.FriendOnlineState
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.sdk.StringResources

import ui.contact.item.ContactHeaderItem
import ui.contact.item.FriendItem
import ui.contact.item.GroupSectionItem
import ui.contact.item.ListItem

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

import timber.log.Timber

class ContactsViewModel(
    private val friendRepository: IFriendRepository,
    private val conversationRepository: IConversationRepository,
    private val groupListRepository: IGroupListRepository,
) : ViewModel() {
    /**
     * Read once at construction, so every friend query in this instance uses this user ID, even if
     * the cached UID changes later.
     */
    private val currentUserId = CacheUtils.getUID()

    /**
     * Starts at 0, so the first reloadData always passes the throttle.
     */
    private var lastSyncTimeMillis: Long = 0L
    private val syncInterval: Long = 5_000L
    private var onlineHoldJob: Job? = null
    /**
     * The random suffix gives each instance its own holder key for subscribing and releasing.
     */
    private val onlineHolder = "contacts-${UUID.randomUUID()}"

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing = _isRefreshing.asStateFlow()

    private val _sortOption = MutableStateFlow(FriendSortOption.RECENTLY_ADDED)
    val sortOption: StateFlow<FriendSortOption> = _sortOption.asStateFlow()

    /**
     * Re-sorted on every repository emission or sort change; it stays collected for 5 s after the
     * last subscriber leaves and starts empty.
     */
    val friendList: StateFlow<List<FriendEntity>> =
        combine(friendRepository.getFriendList(currentUserId, false), _sortOption) { friends, sortOption ->
            Timber.d("Processing friends: count=${friends.size}, sort=$sortOption")
            sortFriends(friends, sortOption)
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList(),
        )

    /**
     * Written by both the init observer and refreshGroupsInternal; whichever writes last wins.
     */
    private val _originalGroupList = MutableStateFlow<List<Group>>(emptyList())

    // 构建列表数据
    val contactItems: StateFlow<List<ListItem>> =
        combine(
            _originalGroupList,
            friendList,
            friendRepository.getAllFriendOnlineStatusMap(currentUserId),
            _sortOption,
        ) { groupList, friends, onlineMap, sortOption ->
            buildContactItems(
                groupList = groupList,
                friends = friends,
                onlineMap = onlineMap,
                sortOption = sortOption,
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList(),
        )

    init {
        viewModelScope.launch {
            groupListRepository
                .observeMyGroupList()
                .collect { list ->
                    _originalGroupList.value = list.map { it.toGroup() }
                }
        }
        // The call runs because lastSyncTimeMillis is still 0.
        reloadData(forceRefresh = false)
    }

    private fun buildContactItems(
        groupList: List<Group>,
        friends: List<FriendEntity>,
        onlineMap: Map<String, FriendOnlineState>,
        sortOption: FriendSortOption,
    ): List<ListItem> {
        // Rows come in this order: an optional group section, one header, then friends in
        // friendList order. For example, 2 groups and 3 friends give 5 rows.
        val items = mutableListOf<ListItem>()
        //显示群聊
        if (groupList.isNotEmpty()) {
            items.add(GroupSectionItem(groupList, groupList.size))
        }
        // 添加标题
        items.add(
            ContactHeaderItem(
                totalCount = friends.size,
                sortOptionName = getSortOptionDisplayName(sortOption),
            ),
        )

        // 添加联系人列表
        friends.forEach { friend ->
            items.add(FriendItem(friend, onlineMap[friend.userID]))
        }

        return items
    }

    /**
     * Sets a sort category for a name's first character: "张" gives 2, "a" gives 1, "7" gives 3,
     * "#" gives 4, and null or empty gives 5. The CJK check must come before isLetter because CJK
     * ideographs also count as letters.
     */
    fun charType(char: String?): Int {
        if (char.isNullOrEmpty()) return 5
        val c = char.first()
        return when {
            c.toString().matches(Regex("[\\u4e00-\\u9fa5]")) -> 2
            c.isLetter() -> 1
            c.isDigit() -> 3
            else -> 4
        }
    }

    /**
     * Returns a string resource ID, not text; the header resolves it.
     */
    private fun getSortOptionDisplayName(sortOption: FriendSortOption): Int =
        when (sortOption) {
            FriendSortOption.NAME -> StringResources.menu_sort_by_name
            FriendSortOption.RECENTLY_CHAT -> StringResources.menu_sort_by_recent_chat
            FriendSortOption.RECENTLY_ADDED -> StringResources.menu_sort_by_recent_add
        }

    private suspend fun refreshFriendListInternal() {
        Timber.d("ContactsViewModel refreshFriendList")
        try {
            // Only the first emission of the forced fetch is awaited, and it is discarded.
            // friendList changes only through its own non-forced flow.
            friendRepository.getFriendList(currentUserId, true).first()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private suspend fun refreshGroupsInternal() {
        try {
            val groups =
                groupListRepository.getMyGroupList(true).first()
            // Replaces the observer's latest value with the freshly fetched groups.
            _originalGroupList.value = groups.map { it.toGroup() }
        } catch (e: Exception) {
            Timber.e(e)
            // On failure the groups the observer already loaded stay shown.
        }
    }

    /**
     * 距上次同步完成已≥[syncInterval]时才需要再从网络同步。
     */
    private fun shouldSyncFromNetwork(): Boolean {
        val now = System.currentTimeMillis()
        // If the last sync was at 10_000, then a time of 14_999 gives false and 15_000 gives true.
        return now - lastSyncTimeMillis >= syncInterval
    }

    // 排序逻辑
    private suspend fun sortFriends(
        friends: List<FriendEntity>,
        sortOption: FriendSortOption,
    ): List<FriendEntity> =
        when (sortOption) {
            // Friends are ordered by charType category, then by sortChar, then by displayName. For
            // example, "a…" comes before "张…", which comes before "7…".
            FriendSortOption.NAME ->
                friends.sortedWith(
                    DisplayNameTieBreakComparator(SortCharComparator(compareBy { charType(it.sortChar) })),
                )

            FriendSortOption.RECENTLY_CHAT -> {
                // Reads a one-time snapshot, so a later session change alone does not re-sort the
                // list. Only type-1 sessions with a userID are used, and for a duplicated userID
                // the last entry wins.
                val snapshot = conversationRepository.getMessageSessionsState().value
                val sessionTimes =
                    snapshot
                        .filter { it.conversationType == 1 && it.userID != null }
                        .associate { it.userID!! to it.latestMsgSendTime }

                // Friends are ordered by latest session time (newest first, and those without a
                // session last), then by charType, then by displayName.
                friends.sortedWith(
                    RecentChatDisplayNameComparator(
                        CharTypeComparator(
                            SessionTimeComparator(sessionTimes),
                            this,
                        ),
                    ),
                )
            }

            FriendSortOption.RECENTLY_ADDED -> friends.sortedWith(CreateTimeComparator())
        }

    fun reloadData(forceRefresh: Boolean = false) {
        // 避免重复刷新
        if (_isRefreshing.value) return
        // A forced reload skips the time check but still skips if a refresh is already running.
        if (!forceRefresh && !shouldSyncFromNetwork()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            _isRefreshing.value = true
            try {
                // Runs both refreshes concurrently and waits for both. Each one catches its own
                // errors, so a failed refresh still lets the timestamp update.
                coroutineScope {
                    launch { refreshFriendListInternal() }
                    launch { refreshGroupsInternal() }
                }
                // This line is skipped if the job is cancelled, so the next call will sync again.
                lastSyncTimeMillis = System.currentTimeMillis()
            } finally {
                // Resets the flag even on cancellation, so later reloads are not blocked for good.
                _isRefreshing.value = false
            }
        }
    }

    // 更新排序选项
    fun setSortOption(option: FriendSortOption) {
        Timber.d("Setting sort option: $option")
        _sortOption.value = option
    }

    /**
     * 拉取好友最近在线时间后，以 [onlineHolder] 订阅好友在线状态。
     */
    fun subscribeOnlineStatus() {
        // Cancels the previous attempt so only one subscribe sequence runs at a time.
        onlineHoldJob?.cancel()
        onlineHoldJob =
            viewModelScope.launch {
                val ids =
                    runCatching { friendRepository.getAllFriendIds(currentUserId) }
                        .onFailure { Timber.w(it, "ContactsViewModel: getAllFriendIds failed") }
                        .getOrElse { emptyList() }
                // With no friend IDs, nothing is subscribed.
                if (ids.isEmpty()) return@launch
                // If fetching last-online times fails, the code still goes on to subscribe.
                runCatching { friendRepository.fetchUsersLastOnline(ids) }
                    .onFailure { Timber.w(it, "ContactsViewModel: fetchUsersLastOnline failed") }
                // If unsubscribeOnlineStatus cancelled this job during the fetch, it stops here
                // instead of subscribing after the release.
                ensureActive()
                runCatching { friendRepository.subscribeFriendsOnlineStatus(onlineHolder, ids) }
                    .onFailure { Timber.w(it, "ContactsViewModel: subscribeFriendsOnlineStatus failed") }
            }
    }

    fun unsubscribeOnlineStatus() {
        onlineHoldJob?.cancel()
        onlineHoldJob = null
        // Releases whatever this instance's holder key subscribed, even if the job never reached
        // the subscribe step.
        friendRepository.releaseFriendsOnlineStatus(onlineHolder)
    }

}
