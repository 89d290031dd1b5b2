/*
 * Backs a member picker that lists either a group's members or the user's friends. In invite mode
 * (friends plus a group id), friends already in that group are disabled. Each load fills
 * _allMembers. Group members reach it only through the GroupMemberNames state, which an init
 * collector turns into ShareTargets. Two combine pipelines then derive the filtered, sorted list
 * and one DialogUiState. Selection calls rewrite _allMembers by id and then recompute
 * _selectedMembers. MembershipReload drives invite-mode reloads when the group membership call
 * cannot run yet.
 */
package com.meldatra.ui.common.memberSelection

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.matchedSecondaryText
import com.meldatra.core.entity.kotlin.matchingNames
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.common.memberSearch.MembershipReadiness
import com.meldatra.ui.common.memberSearch.MembershipReload
import com.meldatra.ui.contacts.FriendSortOption
import com.meldatra.ui.contacts.displayName
import com.meldatra.ui.error.ErrorConverter
import com.meldatra.ui.utils.extension.Identity
import com.meldatra.ui.utils.extension.sortTargets

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

import timber.log.Timber

/**
 * 通用成員選擇對話框 ViewModel
 */

class MemberSelectionViewModel(
    private val groupListRepository: IGroupListRepository,
    private val friendRepository: IFriendRepository,
    private val conversationRepository: IConversationRepository,
    savedStateHandle: SavedStateHandle,
    private val membershipReadiness: MembershipReadiness = MembershipReadiness.none
) : ViewModel() {
    
    /**
     * Keys read from SavedStateHandle. A missing data source means group. Any value other than the
     * two listed here makes loadMembers report an unsupported source.
     */
    companion object {
        const val EXTRA_DATA_SOURCE = "extra_data_source"
        const val DATA_SOURCE_GROUP = "group"
        const val DATA_SOURCE_FRIENDS = "friends"
        const val EXTRA_GROUP_ID = "extra_group_id"
        const val EXTRA_PRE_SELECTED_USER_IDS = "extra_pre_selected_user_ids"
        const val EXTRA_COOLDOWN_EXEMPT_CANDIDATES = "extra_cooldown_exempt_candidates"
    }
    
    // 對話框UI狀態
    data class DialogUiState(
        val isLoading: Boolean = false,
        val allTargets: List<ShareTarget> = emptyList(),
        val filteredTargets: List<ShareTarget> = emptyList(),
        val selectedTargets: List<ShareTarget> = emptyList(),
        val searchQuery: String = "",
        val sortOption: FriendSortOption = FriendSortOption.RECENTLY_ADDED,
        val preSelectedUserIds: List<Long> = emptyList(),
        val error: String? = null,
        /**
         * 邀請成員模式（data source 是 [DATA_SOURCE_FRIENDS] 且帶 groupId）。
         */
        val isInviteMode: Boolean = false,
        /** Invite-mode group membership failed; the picker withholds the friend list. */
        val inviteMembershipFailed: Boolean = false,
        /**
         * 當前 filtered 結果中啟用的成員是否已全選，由 VM 統一計算。
         */
        val isAllSelected: Boolean = false
    )
    
    // 數據源類型 (從 SavedStateHandle 獲取)
    private val dataSource: String = savedStateHandle[EXTRA_DATA_SOURCE] ?: DATA_SOURCE_GROUP

    // 群聊 ID (從 SavedStateHandle 獲取)
    private val groupId: Long = savedStateHandle[EXTRA_GROUP_ID] ?: 0L

    // 預選用戶ID (從 SavedStateHandle 獲取)
    private val preSelectedUserIds: List<Long> = savedStateHandle.get<LongArray>(EXTRA_PRE_SELECTED_USER_IDS)?.toList() ?: emptyList()

    // 為 true 時，群成員候選只保留 role 為 0 且尚未 cooldown 豁免的成員（從 SavedStateHandle 獲取）。
    val cooldownExemptCandidatesOnly: Boolean =
        savedStateHandle.get<Boolean>(EXTRA_COOLDOWN_EXEMPT_CANDIDATES) == true

    /**
     * 邀請模式：data source 是好友列表，且帶有效群 ID。
     */
    private val inviteGroupId: Long = if (dataSource == DATA_SOURCE_FRIENDS) groupId else 0L

    /**
     * Invite mode withholds candidates whose membership is unknown instead of exposing every friend.
     */
    private val _inviteMembershipFailed = MutableStateFlow(false)
    /**
     * Exists only in invite mode. Its reload lambda calls loadFriendsList(automatic = true). When
     * its wait expires, membership is marked failed with no exception, so the default message and
     * errCode -1 are shown.
     */
    private val inviteMembershipReload: MembershipReload? =
        if (inviteGroupId > 0L) {
            MembershipReload(
                scope = viewModelScope,
                readiness = membershipReadiness,
                reload = { loadFriendsList(automatic = true) },
                onWaitExpired = { markInviteMembershipFailed(null) }
            )
        } else {
            // With no reload helper, every `inviteMembershipReload?.` call below does nothing, and
            // loadFriendsList uses request 0.
            null
        }
    
    // 所有目標 (群成員或好友)
    private val _allMembers = MutableStateFlow<List<ShareTarget>>(emptyList())
    
    // 選中的目標
    private val _selectedMembers = MutableStateFlow<List<ShareTarget>>(emptyList())
    /**
     * Written only by updateSelectedMembers, always as the selected and enabled subset of
     * _allMembers.
     */
    val selectedMembers: StateFlow<List<ShareTarget>> = _selectedMembers
    
    // 搜索關鍵詞
    private val _searchQuery = MutableStateFlow("")
    
    // 排序選項 (默認為最近建立)
    private val _sortOption = MutableStateFlow(FriendSortOption.RECENTLY_ADDED)
    val sortOption: StateFlow<FriendSortOption> = _sortOption
    
    // 加載狀態
    private val _loadingState = MutableStateFlow<DataResult<Unit>>(DataResult.Idle)
    /**
     * Idle is used as "loading": DialogUiState.isLoading is true while this is Idle, and every
     * load resets it to Idle first.
     */
    val loadingState: StateFlow<DataResult<Unit>> = _loadingState
    
    // 過濾和排序後的目標 (根據搜索和排序選項)
    private val _filteredMembers = MutableStateFlow<List<ShareTarget>>(emptyList())
    /**
     * Written only by the filter/sort combine in init.
     */
    val filteredMembers: StateFlow<List<ShareTarget>> = _filteredMembers
    
    // 對話框整體UI狀態
    private val _uiState = MutableStateFlow(DialogUiState())
    val uiState: StateFlow<DialogUiState> = _uiState.asStateFlow()
    
    // 群成員名稱中央快取：[memberNameState] 是其只讀切面，供 UI 讀取。
    private val groupNames = GroupMemberNames(
        scope = viewModelScope,
        friends = friendRepository
    )
    /**
     * Read-only view of the names cache. retryMemberNames checks its isMembershipFailed flag.
     */
    val memberNameState: StateFlow<GroupMemberNames.State> = groupNames.state

    /** 群成員列表（含 nickname/groupNickname），供搜索層 [matchingNames] 判斷命中哪個名字。 */
    private val groupAliases = MutableStateFlow<Map<Long, GroupUser>>(emptyMap())

    // cancel-on-restart：重新載入時取消上一個仍在執行的載入任務，只讓最後一次載入生效。
    private var groupLoadJob: Job? = null
    /**
     * Each job is cancelled when its loader runs again, so only the latest load can write results.
     */
    private var friendsLoadJob: Job? = null

    /**
     * Three collectors are launched here and loadMembers starts the first load. The collectors run
     * for every data source.
     */
    init {
        // 群聊時，成員名單與 [groupAliases] 同源更新。
        viewModelScope.launch {
            // Each names-state emission rebuilds the group candidate list. For the friends source
            // the emission is ignored.
            groupNames.state.collect { state ->
                if (dataSource != DATA_SOURCE_GROUP) return@collect

                // associateBy keeps the last entry when a userId repeats.
                groupAliases.value = state.members.associateBy { it.userId }
                // 保留本地的 UI 選中狀態（如成員在載入過程中被勾選的狀態），而非直接從 emit 重構
                val currentSelectedIds = _allMembers.value.associate { it.id to it.selected }
                // Only plain members (role 0) who are not yet cooldown exempt remain. A member
                // with role 1 is dropped whatever its exemption flag.
                val filteredMembers = if (cooldownExemptCandidatesOnly) {
                    state.members.filter {
                        it.role == 0 && !it.newMemberCooldownExempt
                    }
                } else {
                    state.members
                }

                // Selection is carried over by id. A member ticked before a names refresh stays
                // ticked, members no longer present drop out, and new members start unselected.
                _allMembers.value = filteredMembers.map { member ->
                    // disabled 合併兩種來源：預選使用者（[preSelectedUserIds]）與當前登入者本人。
                    val isDisabled = member.userId in preSelectedUserIds || member.userId == CacheUtils.getUID()
                    // A joinTime that is missing or not numeric becomes 0, so that member sorts
                    // last under RECENTLY_ADDED. The current user and pre-selected users are
                    // disabled.
                    ShareTarget(
                        member.userId,
                        member.displayName,
                        member.userHeadImg ?: "",
                        false,
                        member.remarkName ?: "",
                        currentSelectedIds[member.userId] == true,
                        false,
                        joinTime = member.joinTime?.toLongOrNull() ?: 0L,
                        enable = !isDisabled
                    )
                }

                // Keeps _selectedMembers consistent with the rebuilt list.
                updateSelectedMembers()
            }
        }
        
        // 合併 _allMembers、_searchQuery、_sortOption、groupAliases 為 filteredMembers。
        // groupAliases 參與 combine 是為了：nickname/groupNickname 就緒後，按名字搜索立即生效，
        // 無需等用戶再輸入一個字元觸發 searchQuery 變更。
        viewModelScope.launch {
            // The inner combine passes only the sort option; groupAliases acts purely as a
            // trigger. The recent-chat session list is not an input, so a new message does not
            // re-sort until one of these four flows changes.
            combine(_allMembers, _searchQuery, combine(_sortOption, groupAliases) { opt, _ -> opt }) { members, query, sort ->
                filterAndSortMembers(members, query, sort)
            }.collect { _filteredMembers.value = it }
        }
        
        // 將7個StateFlows合併為單一UiState（不可變資料類別）
        viewModelScope.launch {
            // With seven flows, combine hands the values over as an array. The casts below depend
            // on the indices matching this argument order.
            combine(
                _loadingState,
                _allMembers,
                _filteredMembers,
                _selectedMembers,
                _searchQuery,
                _sortOption,
                _inviteMembershipFailed
            ) { values ->
                @Suppress("UNCHECKED_CAST")
                val loadingState = values[0] as DataResult<*>
                val allMembers = values[1] as List<ShareTarget>
                val filteredMembers = values[2] as List<ShareTarget>
                val selectedMembers = values[3] as List<ShareTarget>
                val searchQuery = values[4] as String
                val sortOption = values[5] as FriendSortOption
                val inviteMembershipFailed = values[6] as Boolean

                // isAllSelected 只算「啟用」候選；空集合走 false（避免空集合 .all 恆真誤判為已全選）。
                val enabledFiltered = filteredMembers.filter { it.enable }
                // isAllSelected counts only enabled visible rows. For example, filtered [A enabled
                // and selected, B disabled] gives enabledFiltered [A], so it is true.
                DialogUiState(
                    isLoading = loadingState is DataResult.Idle,
                    allTargets = allMembers,
                    filteredTargets = filteredMembers,
                    selectedTargets = selectedMembers,
                    searchQuery = searchQuery,
                    sortOption = sortOption,
                    preSelectedUserIds = preSelectedUserIds,
                    error = (loadingState as? DataResult.ErrorResult)?.message,
                    isInviteMode = inviteGroupId > 0L,
                    inviteMembershipFailed = inviteMembershipFailed,
                    isAllSelected = enabledFiltered.isNotEmpty() && enabledFiltered.all { it.selected }
                )
            }.collect { _uiState.value = it }
        }
        
        // 加載成員
        loadMembers()
    }
    
    /**
     * 過濾和排序目標：群聊按 [matchingNames] 匹配，好友按 name / remarkName 子字串匹配。
     */
    private fun filterAndSortMembers(
        members: List<ShareTarget>,
        query: String,
        sortOption: FriendSortOption
    ): List<ShareTarget> {
        // 根據搜索關鍵詞過濾
        val filteredBySearch = if (query.isBlank()) {
            // An empty or whitespace-only query keeps every member. The query is not trimmed, so "
            // ann" must match with its leading space.
            members
        } else {
            members.filter { member ->
                if (dataSource == DATA_SOURCE_GROUP) {
                    // For a group, a member with no alias entry never matches a non-blank query.
                    val alias = groupAliases.value[member.id] ?: return@filter false
                    // A hit means matchingNames returned a non-null, non-empty result.
                    !alias.matchingNames(query).isNullOrEmpty()
                } else {
                    // Friends match on a case-insensitive substring of name or remarkName using
                    // Locale.ROOT. For example, "ANN" matches "Joanna".
                    member.name.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT)) ||
                        (member.remarkName.isNotEmpty() &&
                            member.remarkName.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT)))
                }
            }
        }

        // Sorting runs on the already filtered list.
        return when (sortOption) {
            FriendSortOption.NAME -> filteredBySearch.sortTargets()

            FriendSortOption.RECENTLY_CHAT -> {
                // Takes a one-time snapshot of the sessions state rather than collecting it.
                val sessions = conversationRepository.getMessageSessionsState().value
                // Only conversation type 1 sessions with a non-blank userID are used. Keys are
                // userID strings, which RecentChatComparator matches against id.toString().
                // Repeated userIDs keep the last session.
                val recentChatMap = sessions
                    .filter { it.conversationType == 1 && !it.userID.isNullOrBlank() }
                    .associate { it.userID!! to it.latestMsgSendTime }
                // 最近聊天時間降序，[Identity] 處理平手。
                filteredBySearch.sortedWith(
                    RecentChatComparator(recentChatMap).then(Identity)
                )
            }

            // Group members sort by their join time; friends sort by createTime, which is copied
            // into joinTime.
            FriendSortOption.RECENTLY_ADDED -> {
                // joinTime 降序，[Identity] 處理平手。
                filteredBySearch.sortedWith(
                    JoinTimeComparator().then(Identity)
                )
            }
        }
    }
    
    /** [automatic] 為 true 時表示由 [MembershipReload] 自動觸發的重新載入。 */
    private fun loadFriendsList(automatic: Boolean = false) {
        // Clearing the failed flag un-withholds the list for the new attempt. It is set again only
        // if membership fails once more.
        _loadingState.value = DataResult.Idle
        _inviteMembershipFailed.value = false
        // The returned request value is passed to the reload helper's callbacks below, so they
        // refer to this attempt. It is 0 outside invite mode.
        val membershipRequest = inviteMembershipReload?.beginLoad(automatic) ?: 0L
        // Cancelling the previous job stops an older attempt from overwriting this one.
        friendsLoadJob?.cancel()
        friendsLoadJob = viewModelScope.launch {
            try {
                val currentUserId = CacheUtils.getUID()
                // first() takes a single snapshot of the friend list. Later changes appear only
                // after another load.
                val friends = friendRepository.getFriendList(currentUserId).first()
                val currentGroupMemberIds = if (inviteGroupId > 0L) {
                    // Null ends the attempt without touching _allMembers. On the
                    // session-unavailable path, _loadingState stays Idle while the reload helper
                    // waits.
                    loadInviteGroupMemberIds(membershipRequest) ?: return@launch
                } else {
                    emptySet()
                }
                // A userID that is not numeric becomes 0.
                _allMembers.value = friends.map { friend ->
                    val friendId = friend.userID.toLongOrNull() ?: 0L
                    // disabled 合併兩個來源：
                    //   ① [preSelectedUserIds] —— 呼叫者預選的使用者；
                    //   ② [currentGroupMemberIds] —— invite-mode 群既有成員。
                    val disabled = friendId in preSelectedUserIds || friendId in currentGroupMemberIds
                    // Every friend starts unselected, so a friends reload clears all ticks, unlike
                    // the group path.
                    ShareTarget(
                        friendId,
                        friend.displayName,
                        friend.faceURL ?: "",
                        false,
                        friend.remark ?: "",
                        false,
                        false,
                        joinTime = friend.createTime,
                        enable = !disabled
                    )
                }
                // The candidates and selection are published before SUCCESS, so the UI never sees
                // success with the old list.
                updateSelectedMembers()
                
                _loadingState.value = DataResult.SuccessResult(Unit)
            } catch (e: Exception) {
                // Cancellation, including from a newer load, is rethrown rather than reported as
                // an error.
                if (e is CancellationException) throw e
                Timber.d(e, "Failed to load friends list")
                // Clearing the list stops stale candidates from showing beside the error.
                _allMembers.value = emptyList()
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _loadingState.value = DataResult.ErrorResult(
                    message = appError.errMsg.ifEmpty { "獲取好友列表失敗" },
                    errCode = appError.errCode,
                    source = appError.source
                )
            }
        }
    }

    /**
     * 載入群成員：結果交給 [GroupMemberNames]（與搜尋 / 列表渲染同一個快取）。
     */
    private fun loadGroupMembers() {
        // A missing group id defaults to 0, which reports an error without calling the repository.
        if (groupId <= 0L) {
            _loadingState.value = DataResult.ErrorResult(message = "無效的群組ID")
            return
        }

        _loadingState.value = DataResult.Idle
        // Tells the names cache a membership load is in flight before the old job is cancelled and
        // the new one starts.
        groupNames.beginMembershipLoad()
        groupLoadJob?.cancel()
        groupLoadJob = viewModelScope.launch {
            try {
                val response = groupListRepository.getGroupDetail(groupId)
                // If a newer load cancelled this job while the request was in flight, it stops
                // here instead of writing stale members.
                ensureActive()
                if (response.isSuccess) {
                    // A null member list becomes empty. The members reach _allMembers only through
                    // the names-state collector in init.
                    groupNames.setMembers(response.members ?: emptyList())
                    _loadingState.value = DataResult.SuccessResult(Unit)
                } else {
                    // Marks the cache as membership-failed, so retryMemberNames reruns this load
                    // instead of only retrying name resolution.
                    groupNames.membershipLoadFailed()
                    _allMembers.value = emptyList()
                    // 業務錯誤碼無對應 Throwable → 直接構造 [UiState.ErrorResult]，
                    // source 標為 UNKNOWN（帶 server 給的 message）。
                    _loadingState.value = DataResult.ErrorResult(
                        message = response.msg ?: "獲取群成員失敗",
                        errCode = response.code,
                        source = ErrSource.UNKNOWN
                    )
                }
            } catch (e: Exception) {
                // Rethrowing keeps cancel-on-restart from surfacing as a load error.
                if (e is CancellationException) throw e
                groupNames.membershipLoadFailed()
                Timber.d(e, "Failed to load group members")
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _loadingState.value = DataResult.ErrorResult(
                    message = appError.errMsg.ifEmpty { "獲取群成員失敗" },
                    errCode = appError.errCode,
                    source = appError.source
                )
            }
        }
    }

    /**
     * Returns the user ids of inviteGroupId, or null when they are unavailable. Null tells
     * loadFriendsList to stop this attempt.
     */
    private suspend fun loadInviteGroupMemberIds(membershipRequest: Long): Set<Long>? {
        return try {
            groupListRepository.getGroupMembers(inviteGroupId)
                .mapTo(HashSet()) { it.userId }
                .also { inviteMembershipReload?.resetIfCurrent(membershipRequest) }
        } catch (e: CancellationException) {
            // If this coroutine itself was cancelled, rethrow. Otherwise the cancellation came
            // from the membership call while the job is still active: it is treated as the session
            // not being ready yet, and no error is shown.
            if (!currentCoroutineContext().isActive) throw e
            Timber.d("Invite picker: group membership waits for the native session")
            inviteMembershipReload?.sessionUnavailable(membershipRequest)
            null
        } catch (e: Exception) {
            // Any other failure is final for this attempt: the helper is told, and the picker
            // withholds all friends.
            Timber.w(e, "Invite picker: group membership unavailable")
            inviteMembershipReload?.markFailed(membershipRequest)
            markInviteMembershipFailed(e)
            null
        }
    }

    /**
     * Empties the candidates and sets the withheld flag. With a null error, or an exception whose
     * errMsg is empty, the message falls back to "獲取群成員失敗". A null error also gives code -1 and
     * source OPENIM_SDK.
     */
    private fun markInviteMembershipFailed(error: Throwable?) {
        _allMembers.value = emptyList()
        _inviteMembershipFailed.value = true
        val appError = error?.let { ErrorConverter.toAppErrorFromSource(it, ErrSource.OPENIM_SDK) }
        _loadingState.value = DataResult.ErrorResult(
            message = appError?.errMsg?.takeIf { it.isNotEmpty() } ?: "獲取群成員失敗",
            errCode = appError?.errCode ?: -1,
            source = appError?.source ?: ErrSource.OPENIM_SDK
        )
    }

    /**
     * 設定成員選中狀態；[ShareTarget.enable] 為 false 的成員不可選，直接忽略。
     */
    fun toggleMemberSelection(target: ShareTarget, isSelected: Boolean) {
        // Disabled targets, meaning pre-selected users, the current user or existing group
        // members, are rejected before anything is launched.
        if (!target.enable) return

        // The change applies to the current entry with the same id. A stale ShareTarget from the
        // UI still updates the live row.
        viewModelScope.launch {
            // 基於 CAS 的原子更新，避免 TOCTOU（讀-改-寫競態）：
            // 若在 `.value` 讀取到賦值之間被另一個覆寫，CAS 會重試而不丟失資料更新。
            _allMembers.update { current ->
                current.map {
                    // If no entry has this id, the list is left unchanged.
                    if (it.id == target.id) {
                        it.copy(selected = isSelected)
                    } else {
                        it
                    }
                }
            }

            // 更新選中集合
            updateSelectedMembers()
        }
    }

    /**
     * 依 [_allMembers] 中的當前狀態反轉成員的選中狀態
     */
    fun toggleSelection(target: ShareTarget) {
        // The current state comes from _allMembers, not from the passed copy. An unknown id counts
        // as unselected, and the toggle then finds no row to change.
        val current = _allMembers.value.firstOrNull { it.id == target.id }
        toggleMemberSelection(target, !(current?.selected ?: false))
    }
    
    /**
     * 更新選中集合
     */
    private fun updateSelectedMembers() {
        // The order follows _allMembers, not the filtered or sorted view.
        _selectedMembers.value = _allMembers.value.filter { it.selected && it.enable }
    }
    
    /**
     * 獲取所有選中的成員ID
     */
    fun getAllSelectedMemberIds(): List<Long> {
        // Reads the derived _selectedMembers flow.
        return _selectedMembers.value.map { it.id }
    }
    
    /**
     * 獲取新選中的成員 (不包括預選的)
     * 預選成員為 disabled，因此以 `enable` 過濾即可排除。
     */
    fun getNewlySelectedMembers(): List<ShareTarget> = collectSelectedMembers()
    
    /**
     * 收集選中且啟用的成員
     */
    fun collectSelectedMembers(): List<ShareTarget> {
        // Computed on demand from _allMembers with the same filter as updateSelectedMembers.
        return _allMembers.value.filter { it.selected && it.enable }
    }

    /**
     * 群搜尋副標題：成員 ID → 命中查詢詞的次要名稱。
     * 非群聊數據來源時返回空 Map。
     */
    fun groupSearchSubtitles(query: String): Map<Long, String> {
        // The friends source has no alias data, so there are no subtitles.
        if (dataSource != DATA_SOURCE_GROUP) return emptyMap()
        // Every member known to groupAliases gets an entry, holding whatever matchedSecondaryText
        // returns for that query.
        return groupAliases.value.mapValues { (_, entry) -> entry.matchedSecondaryText(query) }
    }
    
    //是否根據數據來源判斷是群
    fun isGroup(): Boolean {
        return dataSource == DATA_SOURCE_GROUP
    }
    
    /**
     * 載入成員資料
     */
    fun loadMembers() {
        // The data source is fixed at construction, so a retry always takes the same branch.
        when (dataSource) {
            DATA_SOURCE_GROUP -> {
                // 載入群成員
                loadGroupMembers()
            }
            
            DATA_SOURCE_FRIENDS -> {
                // 好友數據來源
                
                // 載入好友列表
                loadFriendsList()
            }
            else -> {
                _loadingState.value = DataResult.ErrorResult(message = "不支援的資料來源")
            }
        }
    }
    
    /**
     * 手動重試成員 / 名稱加載
     */
    fun retryMemberNames() {
        // In invite mode, a manual retry reloads friends with automatic = false, which also
        // re-fetches group membership.
        if (inviteGroupId > 0L) {
            loadFriendsList()
            return
        }
        // 區分 membership 加載失敗 vs nickname resolve 失敗：
        // - membership 失敗 → 重跑 `getGroupDetail` 拿成員名單；
        // - 否則 → 走 [GroupMemberNames.retryResolve] 重試名稱解析。
        if (memberNameState.value.isMembershipFailed) loadGroupMembers() else groupNames.retryResolve()
    }

    private fun handlePreSelectedMembers() {
        // 預選成員的停用由各列表建立邏輯處理。
    }
    
    /**
     * 搜索成員
     */
    fun searchMembers(query: String) {
        // The new query triggers the filter combine. Setting the same string again emits nothing,
        // because StateFlow compares values for equality.
        _searchQuery.value = query
    }
    
    /**
     * 設置排序選項
     */
    fun setSortOption(option: FriendSortOption) {
        // 如果選項沒有變化，則不處理
        if (_sortOption.value == option) return
        
        // 設置新的排序選項
        _sortOption.value = option
    }
    
    /**
     * 全選/取消全選（僅限 filtered 結果中啟用的成員）。
     */
    fun selectAll() {
        // Works only on the rows currently visible after search. Hidden members keep their state.
        val selectableVisible = _filteredMembers.value.filter { it.enable }
        // With no enabled visible rows, it does nothing.
        if (selectableVisible.isEmpty()) return

        // 若當前全選 → 取消全選；否則 → 全選
        val targetState = !selectableVisible.all { it.selected }
        // For example, visible [A selected, B unselected] sets both to selected. If both were
        // already selected, both are cleared.
        val selectableIds = selectableVisible.mapTo(HashSet()) { it.id }

        // 一次性寫入，使用 update {} 內建的 CAS 重試語意，避免讀-改-寫競態。
        _allMembers.update { current ->
            current.map { member ->
                if (member.id in selectableIds) member.copy(selected = targetState) else member
            }
        }
        // Runs synchronously here, whereas toggleMemberSelection makes its change inside a
        // launched coroutine.
        updateSelectedMembers()
    }
}
