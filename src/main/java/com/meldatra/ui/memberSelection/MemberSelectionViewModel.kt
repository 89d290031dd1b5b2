/*
 * Drives a screen for picking people from either the user's friends or one group's members,
 * reading its arguments from the saved state and loading whichever list they name. Members live in
 * one list whose entries carry selected and enable flags; selection changes copy entries in that
 * list and then call updateSelectedMembers so the derived selection list stays in step. A single
 * combine merges the member list, search text, sort option, group aliases, selection and tag limit
 * into UiState. Group members are handed to GroupMemberNames, whose state GroupAliasCollector
 * receives. Operations such as adding to a tag, inviting, setting admins or starting a group voice
 * call report back through apiResponse or groupCallConfig, and selection caps through
 * limitWarningEvent.
 */
package com.meldatra.ui.memberSelection

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.matchedSecondaryText
import com.meldatra.core.entity.kotlin.matchingNames
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.chat.groupDetail.invite.GroupInviteErrorMapper
import com.meldatra.ui.chat.groupDetail.invite.InviteUiState
import com.meldatra.ui.chat.groupDetail.invite.sendGroupInvite
import com.meldatra.ui.chat.groupDetail.invite.toInviteUiState
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.contacts.FriendSortOption
import com.meldatra.ui.error.ErrorConverter
import com.meldatra.ui.utils.extension.sortTargets
import com.meldatra.ui.utils.extension.comparator
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every argument comes from savedStateHandle under the keys "action", "dataSource", "groupId",
 * "tagId" and "preSelectedUserIds", each with a default when the key is absent.
 */
class MemberSelectionViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val friendRepository: IFriendRepository,
    internal val groupListRepository: IGroupListRepository,
    private val groupInvitationRepository: IGroupInvitationRepository,
    private val conversationRepository: IConversationRepository,
    private val callRepository: CallRepository,
    private val businessAccountRepository: IBusinessAccountRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The only two dataSource values loadData accepts; any other value stops loading with an
     * error.
     */
    companion object {
        const val DATA_SOURCE_FRIENDS = "friends"
        const val DATA_SOURCE_GROUP = "group"
    }

    // ==================== UI State ====================

    data class UiState(
        val isLoading: Boolean = false,
        val allTargets: List<ShareTarget> = emptyList(),
        val filteredTargets: List<ShareTarget> = emptyList(),
        val selectedTargets: List<ShareTarget> = emptyList(),
        val searchQuery: String = "",
        val sortOption: FriendSortOption = FriendSortOption.RECENTLY_ADDED,
        val preSelectedUserIds: List<Long> = emptyList(),
        val error: String? = null,
        val action: MemberSelectionAction = MemberSelectionAction.CUSTOM,
        val tagMemberLimit: Int = 0
    )

    /**
     * Kept so that a new loadGroupMembers call cancels a group load that is still running.
     */
    private var groupLoadJob: kotlinx.coroutines.Job? = null

    /**
     * Chooses whether toggleSelection applies the voice-call cap of 16; any other action leaves
     * toggling uncapped.
     */
    private val action: MemberSelectionAction = savedStateHandle.get<MemberSelectionAction>("action")
        ?: MemberSelectionAction.CUSTOM

    internal val dataSource: String = savedStateHandle.get<String>("dataSource") ?: DATA_SOURCE_FRIENDS

    /**
     * 0 when absent; every group operation rejects a value of 0 or below before doing any work.
     */
    internal val groupId: Long = savedStateHandle.get<Long>("groupId") ?: 0L

    /**
     * Narrowed with toInt() when sent to addTagMembers; addToTag rejects 0 or below.
     */
    private val tagId: Long = savedStateHandle.get<Long>("tagId") ?: 0L

    /**
     * Friends whose ID is in this list are built with enable = false, so they can't be toggled,
     * selected or counted.
     */
    internal val preSelectedUserIds: List<Long> = savedStateHandle.get<LongArray>("preSelectedUserIds")?.toList()
        ?: emptyList()

    /**
     * isLoading and error are written only by the load and call methods; the list, query, sort and
     * limit fields are overwritten by the combine collector in init.
     */
    internal val _uiState = MutableStateFlow(
        UiState(
            preSelectedUserIds = preSelectedUserIds,
            action = action
        )
    )
    /**
     * Read-only view for the screen; all writes go through _uiState.
     */
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * The source for all selection state: toggles and select-all replace entries with copies whose
     * selected flag changed, and each new list re-runs the combine.
     */
    internal val _allMembers = MutableStateFlow<List<ShareTarget>>(emptyList())

    /**
     * Derived, never edited directly: updateSelectedMembers rebuilds it from _allMembers, so it
     * must run after every selection change or selectedTargets goes stale.
     */
    private val _selectedMembers = MutableStateFlow<List<ShareTarget>>(emptyList())

    internal val _searchQuery = MutableStateFlow("")

    internal val _sortOption = MutableStateFlow(FriendSortOption.RECENTLY_ADDED)

    /**
     * A shared flow with no replay, so a result emitted while nothing collects is lost rather than
     * delivered later.
     */
    internal val _apiResponse = MutableSharedFlow<MemberSelectionOpResult>()
    val apiResponse: SharedFlow<MemberSelectionOpResult> = _apiResponse.asSharedFlow()

    /**
     * Set to a config only after a successful metadata fetch in initiateGroupVoiceCall; nothing
     * here resets it to null.
     */
    private val _groupCallConfig = MutableStateFlow<CallConfig?>(null)
    val groupCallConfig: StateFlow<CallConfig?> = _groupCallConfig.asStateFlow()

    /** 选人超过上限时发出的事件 */
    private val _limitWarningEvent = MutableSharedFlow<Int>()
    /**
     * The Int sent is the cap that was hit: 17 for a group call, 16 for a voice-call invite
     * toggle, or the limit passed to selectAll.
     */
    val limitWarningEvent: SharedFlow<Int> = _limitWarningEvent.asSharedFlow()

    /**
     * 0 means not loaded yet; loadTagMemberLimit fills it from cache, API or the fallback of 500.
     */
    internal val _tagMemberLimit = MutableStateFlow(0)
    val tagMemberLimit: Int get() = _tagMemberLimit.value

    /**
     * Tied to viewModelScope, so its work ends when this ViewModel is cleared.
     */
    private val groupNames = GroupMemberNames(viewModelScope, friendRepository)
    val memberNameState: StateFlow<GroupMemberNames.State> = groupNames.state
    /**
     * Group user records keyed by user ID; group search, groupSearchSubtitles and the combine's
     * re-filtering all read it.
     */
    internal val groupAliases: MutableStateFlow<Map<Long, GroupUser>> = MutableStateFlow(emptyMap())

    init {
        // Collects the name state for the ViewModel's whole life and passes each value to
        // GroupAliasCollector.
        viewModelScope.launch { groupNames.state.collect(GroupAliasCollector(this@MemberSelectionViewModel)) }

        loadTagMemberLimit()

        viewModelScope.launch {
            // Typed combine takes at most five flows, so sort option and aliases are paired into
            // one source; the aliases are dropped in the lambda, but each change to them still
            // re-runs filtering, which reads groupAliases.value directly.
            combine(
                _allMembers,
                _searchQuery,
                combine(_sortOption, groupAliases) { sortOption, aliases ->
                    sortOption to aliases
                },
                _selectedMembers,
                _tagMemberLimit
            ) { allMembers, searchQuery, sortAndAliases, selectedMembers, tagMemberLimit ->
                val (sortOption, _) = sortAndAliases
                // Filtering and sorting run again whenever any combined source changes, including
                // a selection toggle.
                val filteredMembers = filterAndSortMembers(allMembers, searchQuery, sortOption)

                UiUpdateData(
                    allMembers = allMembers,
                    filteredMembers = filteredMembers,
                    selectedMembers = selectedMembers,
                    tagMemberLimit = tagMemberLimit
                )
            }.collect { data ->
                _uiState.update { state ->
                    state.copy(
                        allTargets = data.allMembers,
                        filteredTargets = data.filteredMembers,
                        selectedTargets = data.selectedMembers,
                        searchQuery = _searchQuery.value,
                        sortOption = _sortOption.value,
                        preSelectedUserIds = preSelectedUserIds,
                        tagMemberLimit = data.tagMemberLimit
                    )
                }
            }
        }

        // Runs after the combine is launched, so the list loaded next flows into UiState.
        loadData()
    }

    // ==================== Data Class ====================

    data class UiUpdateData(
        val allMembers: List<ShareTarget>,
        val filteredMembers: List<ShareTarget>,
        val selectedMembers: List<ShareTarget>,
        val tagMemberLimit: Int
    )

    // ==================== 核心方法 ====================

    private fun loadTagMemberLimit() {
        /**
         * Sets _tagMemberLimit, which the combine copies into UiState.tagMemberLimit.
         */
        viewModelScope.launch {
            try {
                val cachedLimit = CacheUtils.getTagMemberLimit()
                if (cachedLimit > 0) {
                    _tagMemberLimit.value = cachedLimit
                }
                // A positive cached limit is shown at once. An API failure falls back to 500 only
                // when nothing was cached, so a cached 300 survives; any other exception except
                // cancellation always overwrites with 500.
                chatServerRepository.getTagsWithLimit().catch { e ->
                    Timber.e(e, "Failed to load tag limit from API")
                    if (_tagMemberLimit.value == 0) {
                        _tagMemberLimit.value = 500
                        CacheUtils.setTagMemberLimit(500)
                    }
                }.collect(TagMemberLimitResponseCollector(this@MemberSelectionViewModel))
            } catch (e: Exception) {
                // Cancellation is rethrown so clearing the ViewModel doesn't write the 500
                // fallback.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "Failed to load tag member limit")
                _tagMemberLimit.value = 500
                CacheUtils.setTagMemberLimit(500)
            }
        }
    }

    /** Ties are broken by the shown name: the remark when set, else the name. */
    private fun comparator(): Comparator<ShareTarget> =
        compareBy { it.remarkName.ifEmpty { it.name } }

    /**
     * Newest joinTime first. Example: (B, 300), (C, 100), (A, 300) sort to A, B, C, as the two
     * 300s fall back to the name comparator. For friends joinTime is the friend's createTime.
     */
    private fun sortTargetsByRecentlyAdded(
        targets: List<ShareTarget>
    ): List<ShareTarget> {
        return targets.sortedWith(
            compareByDescending<ShareTarget> { it.joinTime }
                .then(comparator())
        )
    }

    private fun sortTargetsByRecentlyChat(
        targets: List<ShareTarget>
    ): List<ShareTarget> {
        // Latest message time of single chats, keyed by the peer's user ID
        val chatTimeMap = conversationRepository.getMessageSessionsState().value
            .filter { it.conversationType == 1 && !it.userID.isNullOrBlank() }
            .associate { entity -> entity.userID!! to entity.latestMsgSendTime }

        // Targets are matched by id.toString() against the session's userID. With
        // compareByDescending a missing time (null) sorts after every real time. Example: times
        // {7: 500, 9: 200} order targets 9, 7, 12 as 7, 9, 12.
        return targets.sortedWith(
            compareByDescending<ShareTarget> { chatTimeMap[it.id.toString()] }
                .then(comparator())
        )
    }

    // ==================== 私有方法 ====================

    internal fun filterAndSortMembers(
        allMembers: List<ShareTarget>,
        searchQuery: String,
        sortOption: FriendSortOption
    ): List<ShareTarget> {
        // A blank or whitespace-only query keeps every member.
        val searched = if (searchQuery.isBlank()) {
            allMembers
        } else {
            allMembers.filter { target ->
                if (dataSource == DATA_SOURCE_GROUP) {
                    // In group mode a member with no alias record yet is left out of search
                    // results.
                    val user = groupAliases.value[target.id] ?: return@filter false
                    // Counts as a match only when matchingNames gives a non-empty result; null or
                    // empty means no match.
                    user.matchingNames(searchQuery)?.isNotEmpty() == true
                } else {
                    // Friend search is a case-insensitive substring test on name or remark.
                    // Example: query "Al" matches name "alice" and also remark "Sally".
                    target.name.lowercase().contains(searchQuery.lowercase()) ||
                            (target.remarkName.isNotEmpty() &&
                                    target.remarkName.lowercase().contains(searchQuery.lowercase()))
                }
            }
        }

        // The when covers all three sort options, so adding an option forces a new branch here.
        val sorted = when (sortOption) {
            FriendSortOption.NAME -> searched.sortTargets()
            FriendSortOption.RECENTLY_CHAT -> sortTargetsByRecentlyChat(searched)
            FriendSortOption.RECENTLY_ADDED -> sortTargetsByRecentlyAdded(searched)
        }

        return sorted
    }

    /**
     * Keeps the code, source and i18nKey of the UiError and substitutes the fallback text only
     * when its message is empty.
     */
    private fun inviteError(error: UiError, fallback: String): MemberSelectionOpResult.Error =
        MemberSelectionOpResult.Error(
            message = error.errMsg.ifEmpty { fallback },
            errCode = error.errCode,
            source = error.source,
            i18nKey = error.i18nKey
        )

    /**
     * Runs once from init; an unknown source sets the error without starting a load.
     */
    private fun loadData() {
        when (dataSource) {
            DATA_SOURCE_GROUP -> loadGroupMembers()
            DATA_SOURCE_FRIENDS -> loadFriends()
            else -> {
                _uiState.update {
                    it.copy(isLoading = false, error = "不支援的資料來源")
                }
            }
        }
    }

    private fun loadFriends() {
        // error is cleared along with setting isLoading, so a previous failure message doesn't
        // show during the reload.
        _uiState.update { it.copy(isLoading = true, error = null) }

        viewModelScope.launch {
            try {
                // first() takes a single snapshot; friend changes made later don't reach this
                // screen.
                val friends = friendRepository.getFriendList(CacheUtils.getUID())
                    .first()

                val targets = friends.map { friend ->
                    ShareTarget(
                        id = friend.userID.toLongOrNull() ?: 0L,
                        name = friend.nickname,
                        avatar = friend.faceURL ?: "",
                        isGroup = false,
                        remarkName = friend.remark ?: "",
                        selected = false,
                        enable = !preSelectedUserIds.contains(friend.userID.toLongOrNull() ?: 0L),
                        joinTime = friend.createTime
                    )
                }

                // Setting this triggers the combine, which fills allTargets and filteredTargets.
                _allMembers.value = targets

                _uiState.update { it.copy(isLoading = false, error = null) }

            } catch (e: Throwable) {
                // Cancellation is rethrown so a cleared ViewModel doesn't write an error state.
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "Failed to load friends")
                // Uses the converted error's message, or the fixed fallback text when that message
                // is empty.
                val errorMsg = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK).errMsg.ifEmpty { "獲取好友列表失敗" }
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = errorMsg
                    )
                }
            }
        }
    }

    /**
     * Also reached from retryMemberNames when membership loading failed.
     */
    private fun loadGroupMembers() {
        if (groupId <= 0L) {
            _uiState.update {
                it.copy(
                    isLoading = false,
                    error = "無效的群組ID"
                )
            }
            return
        }

        _uiState.update { it.copy(isLoading = true, error = null) }
        // Marks the membership load as started in GroupMemberNames before the request is sent.
        groupNames.beginMembershipLoad()

        // Cancelling first means only the latest load can call setMembers or membershipLoadFailed.
        groupLoadJob?.cancel()
        groupLoadJob = viewModelScope.launch {
            try {
                val response = groupListRepository.getGroupDetail(groupId)
                // Skip all state updates if this load was cancelled by a newer one
                kotlinx.coroutines.currentCoroutineContext().ensureActive()

                // Null members on a successful response are passed on as an empty list.
                if (response.isSuccess) {
                    groupNames.setMembers(response.members ?: emptyList())
                    _uiState.update { it.copy(isLoading = false, error = null) }
                } else {
                    // Failure is recorded in GroupMemberNames rather than in UiState.error, which
                    // stays null; the screen reads it from memberNameState, and retryMemberNames
                    // reloads.
                    groupNames.membershipLoadFailed()
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = null
                        )
                    }
                }

            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                groupNames.membershipLoadFailed()
                Timber.e(e, "Failed to load group members")
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = null
                    )
                }
            }
        }
    }

    /**
     * Keeps only entries both selected and enabled, in _allMembers order; a disabled entry flagged
     * selected is never reported.
     */
    internal fun updateSelectedMembers() {
        val allMembers = _allMembers.value
        val selected = allMembers.filter { it.selected && it.enable }
        _selectedMembers.value = selected
    }

    // ==================== 公共方法 ====================

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setSortOption(option: FriendSortOption) {
        if (_sortOption.value != option) {
            _sortOption.value = option
        }
    }

    /**
     * Empty in friend mode. Covers every alias record, not just those in filteredTargets.
     */
    fun groupSearchSubtitles(query: String): Map<Long, String> {
        if (dataSource != DATA_SOURCE_GROUP) return emptyMap()
        return groupAliases.value.mapValues { (_, user) -> user.matchedSecondaryText(query) }
    }

    fun initiateGroupVoiceCall(selectedMemberIds: List<Long>) {
        // The checks run in this order: permission, group ID, busy call, head count; the first
        // that fails emits one result and stops.
        if (!businessAccountRepository.isVoiceCallAllowed.value) {
            viewModelScope.launch {
                // Carries only a code and source; the message is left empty.
                _apiResponse.emit(
                    MemberSelectionOpResult.Error(
                        message = "",
                        errCode = 20739,
                        source = ErrSource.OPENIM_SDK
                    )
                )
            }
            return
        }
        if (groupId <= 0L) {
            viewModelScope.launch {
                _apiResponse.emit(MemberSelectionOpResult.Error("無效的群組ID"))
            }
            return
        }

        if (callRepository.isBusy()) {
            Timber.w("當前有通話進行中，無法發起新通話")
            viewModelScope.launch {
                _apiResponse.emit(MemberSelectionOpResult.Error("請先結束當前通話"))
            }
            return
        }

        // The +1 counts the caller. Example: 16 invitees give 17 and go ahead, 17 invitees give 18
        // and emit the warning 17. toggleSelection's cap of 16 in VOICE_CALL_INVITE keeps within
        // this.
        val projected = selectedMemberIds.size + 1
        if (projected > 17) {
            Timber.w("群通話人數超限：projected=$projected > 17，攔截")
            viewModelScope.launch { _limitWarningEvent.emit(17) }
            return
        }

        _uiState.update { it.copy(isLoading = true, error = null) }

        viewModelScope.launch {
            try {
                // A null group still produces a config, with empty name and avatar.
                val group = groupListRepository.getGroupMetadata(groupId)
                _uiState.update { it.copy(isLoading = false, error = null) }
                _groupCallConfig.value = CallConfig(
                    callType = CallType.GROUP_VOICE,
                    sessionId = groupId,
                    groupId = groupId,
                    targetName = group?.groupName ?: "",
                    targetAvatar = group?.groupImg ?: "",
                    invitedUserIds = selectedMemberIds
                )
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "Failed to initiate group voice call")
                val err = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                // isLoading is cleared but error stays null; the failure goes to apiResponse with
                // the converted code and source.
                _uiState.update { it.copy(isLoading = false, error = null) }
                _apiResponse.emit(MemberSelectionOpResult.Error(err.errMsg.ifEmpty { "發起通話失敗" }, errCode = err.errCode, source = err.source))
            }
        }
    }

    // ==================== API 方法 ====================

    fun setAsAdmin(userIds: List<Long>) {
        // The group ID is checked here; userIds aren't checked for emptiness, unlike addToTag.
        if (groupId <= 0L) {
            viewModelScope.launch {
                _apiResponse.emit(MemberSelectionOpResult.Error("無效的群組ID"))
            }
            return
        }

        // Runs SetAsAdminAction with the IDs and this ViewModel inside viewModelScope.
        viewModelScope.launch { SetAsAdminAction(userIds, this@MemberSelectionViewModel)() }
    }

    fun addToTag(userIds: List<Long>) {
        if (tagId <= 0L) {
            viewModelScope.launch {
                _apiResponse.emit(MemberSelectionOpResult.Error("無效的標籤ID"))
            }
            return
        }
        // An empty selection emits an error without calling the server.
        if (userIds.isEmpty()) {
            viewModelScope.launch {
                _apiResponse.emit(MemberSelectionOpResult.Error("請選擇用戶"))
            }
            return
        }

        viewModelScope.launch {
            try {
                // IDs are sent as strings and the tag ID as an Int.
                chatServerRepository.addTagMembers(
                    tagID = tagId.toInt(),
                    memberIDs = userIds.map { it.toString() }
                ).catch { e ->
                    val err = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                    _apiResponse.emit(
                        MemberSelectionOpResult.Error(
                            message = err.errMsg.ifEmpty { "添加失败" },
                            errCode = err.errCode,
                            source = err.source
                        )
                    )
                }.collect(AddToTagResponseCollector(this@MemberSelectionViewModel))
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "Failed to add users to tag")
                val err = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                _apiResponse.emit(
                    MemberSelectionOpResult.Error(
                        message = err.errMsg.ifEmpty { "添加到標籤失敗" },
                        errCode = err.errCode,
                        source = err.source
                    )
                )
            }
        }
    }

    /**
     * Only the group ID is checked; the user ID list is passed as is.
     */
    fun inviteToGroup(userIds: List<Long>) {
        if (groupId <= 0L) {
            viewModelScope.launch {
                _apiResponse.emit(MemberSelectionOpResult.Error("無效的群組ID"))
            }
            return
        }

        viewModelScope.launch {
            try {
                val outcome = sendGroupInvite(
                    groupID = groupId,
                    userIDs = userIds.map { it.toString() },
                    repository = groupInvitationRepository
                )
                // Sent becomes Success with a message resource and invite summary; Failed becomes
                // an error with the fallback text for partial failure.
                when (val state = outcome.toInviteUiState()) {
                    is InviteUiState.Sent -> {
                        _apiResponse.emit(
                            MemberSelectionOpResult.Success(
                                messageRes = state.messageRes,
                                inviteSummary = state.summary
                            )
                        )
                    }
                    is InviteUiState.Failed -> {
                        _apiResponse.emit(inviteError(state.error, "部分邀請失敗"))
                    }
                }
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "Failed to invite users to group")
                // Thrown errors go through GroupInviteErrorMapper first, so the same inviteError
                // path builds the result.
                val uiError = GroupInviteErrorMapper.mapServiceError(
                    ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                )
                _apiResponse.emit(inviteError(uiError, "邀請失敗"))
            }
        }
    }

    /**
     * A snapshot read of the derived selection, not a flow.
     */
    val selectedMembers: List<ShareTarget>
        get() = _selectedMembers.value

    /**
     * Checks only the rows that pass the current search, and gives false when none of them are
     * enabled. Example: rows A (selected), B (disabled) give true.
     */
    fun isAllSelected(): Boolean {
        val selectable = _uiState.value.filteredTargets.filter { it.enable }
        return selectable.isNotEmpty() && selectable.all { it.selected }
    }

    fun isGroup(): Boolean = dataSource == DATA_SOURCE_GROUP

    /**
     * Reloads the whole membership if that load failed; otherwise only asks GroupMemberNames to
     * resolve names again.
     */
    fun retryMemberNames() {
        if (memberNameState.value.isMembershipFailed) loadGroupMembers() else groupNames.retryResolve()
    }

    /**
     * Acts only on the currently filtered rows that are enabled. limit 0 or below means no cap.
     * Example: limit 10, 7 selected, 4 visible unselected: 3 slots, so the limit warning 10 is
     * sent and the first 3 in list order are selected.
     */
    fun selectAll(limit: Int, currentSelectedCount: Int) {
        viewModelScope.launch {
            val selectable = _uiState.value.filteredTargets.filter { it.enable }
            if (selectable.isEmpty()) return@launch

            if (!selectable.all { it.selected } && limit != currentSelectedCount) {
                val unselectedTargets = selectable.filter { !it.selected }
                // max(0, …) covers a count already past the limit. Example: limit 10 with 12
                // selected gives 0 slots.
                val availableSlots = if (limit > 0) {
                    maxOf(0, limit - currentSelectedCount)
                } else {
                    unselectedTargets.size
                }
                if (limit > 0 && unselectedTargets.size > availableSlots) {
                    _limitWarningEvent.emit(limit)
                }
                // No slot is free: the warning may already be sent, and nothing is selected; the
                // derived selection is just refreshed.
                if (availableSlots <= 0) {
                    updateSelectedMembers()
                    return@launch
                }

                // take keeps filteredTargets order, so the rows shown first in the current sort
                // win the free slots.
                val selectedIds = unselectedTargets.take(availableSlots).map { it.id }.toSet()
                _allMembers.update { list ->
                    list.map { member ->
                        if (member.id in selectedIds && member.enable) member.copy(selected = true)
                        else member
                    }
                }

                updateSelectedMembers()
                return@launch
            }

            // Everything selectable is already selected, or the limit is reached: deselect them
            val deselectIds = selectable.filter { it.selected }.map { it.id }.toSet()
            _allMembers.update { list ->
                list.map { member ->
                    if (member.id in deselectIds && member.enable) member.copy(selected = false)
                    else member
                }
            }

            updateSelectedMembers()
        }
    }

    fun toggleSelection(target: ShareTarget) {
        // Disabled rows, such as pre-selected friends, ignore taps.
        if (!target.enable) return
        viewModelScope.launch {
            val current = _allMembers.value.find { it.id == target.id }
            // Reads the current entry rather than the passed target, whose selected flag may be
            // from an older list. An ID not in the list gives false and the map below changes
            // nothing.
            val goingSelected = current != null && !current.selected
            if (action == MemberSelectionAction.VOICE_CALL_INVITE && goingSelected) {
                // Counts across all members, not just the filtered ones, and only when adding;
                // deselecting is never blocked.
                val currentSelected = _allMembers.value.count { it.selected && it.enable }
                val maxSelectable = 16
                if (currentSelected >= maxSelectable) {
                    _limitWarningEvent.emit(maxSelectable)
                    return@launch
                }
            }
            // Flips by ID, so every entry with that ID changes together.
            _allMembers.update { list ->
                list.map { member ->
                    if (member.id == target.id) {
                        member.copy(selected = !member.selected)
                    } else {
                        member
                    }
                }
            }
            updateSelectedMembers()
        }
    }
}
