/*
 * Backs the screen that lists a group's members and lets the viewer search, remove, mute and
 * invite them. Each load fetches the group detail and adds remark names and a friend-icon flag
 * from the friend cache. It then passes the members to GroupMemberNames, whose state is copied
 * back into the member list and re-filtered against the current keyword. Remove and mute call the
 * repository first and then edit the local list under a mutex, so these edits don't interleave
 * with a load writing its results. Presence, membership reload and member-change reload helpers
 * are all pointed at the last requested group id by load.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.searchRows
import com.meldatra.core.entity.kotlin.sortedForGroupMemberList
import com.meldatra.core.repository.contract.FriendOnlineState
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IGroupMemberPresenceRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.DataResult.Idle
import com.meldatra.ui.base.DataResult.Loading
import com.meldatra.ui.base.DataResult.SuccessResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.chat.groupDetail.GroupMemberChangeReload
import com.meldatra.ui.chat.groupDetail.invite.GroupInviteErrorMapper
import com.meldatra.ui.chat.groupDetail.invite.InviteCompletion
import com.meldatra.ui.chat.groupDetail.invite.InviteCompletionState
import com.meldatra.ui.chat.groupDetail.invite.InviteUiState
import com.meldatra.ui.chat.groupDetail.invite.sendGroupInvite
import com.meldatra.ui.chat.groupDetail.invite.toInviteUiState
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.common.memberSearch.MembershipReadiness
import com.meldatra.ui.common.memberSearch.MembershipReload
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * 群組成員編輯 ViewModel
 *
 * 處理群成員管理功能
 * - 載入群組成員列表
 * - 移除成員
 * - 禁言成員
 * - 邀請成員
 */
class EditGroupMemberViewModel(
    private val groupListRepository: IGroupListRepository,
    private val friendCacheService: FriendCacheService,
    private val businessAccountRepo: IBusinessAccountRepository,
    private val groupInvitationRepository: IGroupInvitationRepository,
    private val ioDispatcher: CoroutineDispatcher,
    friendRepository: IFriendRepository,
    memberPresenceRepository: IGroupMemberPresenceRepository,
    membershipReadiness: MembershipReadiness = MembershipReadiness.none,
) : ViewModel() {
    // 成員名與昵稱狀態由 GroupMemberNames 管理。
    private val names = GroupMemberNames(viewModelScope, friendRepository)
    /**
     * Gets the effective user type flow itself so the presence helper can react to the viewer's
     * account type.
     */
    private val presence = GroupMemberPresenceLoader(
        scope = viewModelScope,
        repository = memberPresenceRepository,
        effectiveUserType = businessAccountRepo.effectiveUserType
    )
    /**
     * Member-change events reload through getGroupInfo, so they run as non-automatic loads and
     * cancel any fetch in flight.
     */
    private val memberChanges = GroupMemberChangeReload(
        scope = viewModelScope,
        repository = groupListRepository,
        reload = ::getGroupInfo
    )

    /**
     * Holds the fetch started by the latest load; load cancels it before starting a new one.
     */
    private var loadJob: Job? = null

    // 序列化成員列表的本地修改與載入結果的寫入
    private val memberListMutex = Mutex()

    // 目前監聽失效事件的群組及其監聽工作
    private var presenceInvalidationGroupId: Long? = null
    /**
     * Cancelled and replaced only when load is called for a different group id.
     */
    private var presenceInvalidationJob: Job? = null

    /**
     * Read by the membership reload callback and by retryMemberNames; it stays null until the
     * first load, so both do nothing before then.
     */
    private var requestedGroupId: Long? = null

    /**
     * Automatic reloads reuse the last requested group with automatic = true; when the readiness
     * wait expires, names is marked as failed instead of reloading.
     */
    private val membershipReload = MembershipReload(
        scope = viewModelScope,
        readiness = membershipReadiness,
        reload = { requestedGroupId?.let { load(it, automatic = true) } },
        onWaitExpired = names::membershipLoadFailed
    )

    /** 成員名與昵稱狀態 */
    val nameState: StateFlow<GroupMemberNames.State> = names.state
    /** 成員在線狀態（以 userID 為鍵） */
    val memberPresence: StateFlow<Map<String, FriendOnlineState>> = presence.presenceMapFlow

    /** 當前搜尋結果列，由 [filterMembers] 產生。 */
    private val _searchRows = MutableStateFlow<List<GroupMemberSearchRow>>(emptyList())
    val searchRows: StateFlow<List<GroupMemberSearchRow>> = _searchRows.asStateFlow()

    // 群成員列表
    private val _memberList = MutableStateFlow<List<GroupUser>>(emptyList())
    val memberList: StateFlow<List<GroupUser>> = _memberList.asStateFlow()

    // 當前使用者資訊
    private val _selfInfo = MutableStateFlow<DataResult<GroupUser?>>(Idle)
    val selfInfo: StateFlow<DataResult<GroupUser?>> = _selfInfo.asStateFlow()

    // 過濾後的成員列表（用於搜尋）
    private val _filteredMemberList = MutableStateFlow<List<GroupUser>>(emptyList())
    val filteredMemberList: StateFlow<List<GroupUser>> = _filteredMemberList

    // 搜尋關鍵字
    private val _searchKeyword = MutableStateFlow("")
    val searchKeyword: StateFlow<String> = _searchKeyword

    // 操作狀態（移除/禁言/邀請）
    private val _actionState = MutableStateFlow<DataResult<ActionMessage>>(Idle)
    internal val actionState: StateFlow<DataResult<ActionMessage>> = _actionState

    /**
     * The collector below may run before the constructor returns, and it calls filterMembers, so
     * the flows filterMembers touches must stay declared above this block.
     */
    init {
        // 由成員名狀態同步成員列表
        viewModelScope.launch {
            // Every names state emission replaces the member list, then reapplies the saved
            // keyword so the filtered list and search rows match the new members.
            names.state.collect { state ->
                _memberList.value = state.members
                // 重新套用當前的搜尋過濾條件
                filterMembers(_searchKeyword.value)
            }
        }

        // 刷新好友昵稱快取（用於群成員列表顯示備註名）
        viewModelScope.launch(ioDispatcher) {
            // Fills the friend cache for the current UID on the IO dispatcher; load reads remark
            // names and friend membership from this cache.
            friendCacheService.initialize(CacheUtils.getUID())
        }
    }

    // 邀請成員載入狀態
    private val _isInviting = MutableStateFlow(false)
    val isInviting: StateFlow<Boolean> = _isInviting.asStateFlow()
    /**
     * Records sent invites until the UI acknowledges them through ackInviteCompletion.
     */
    private val inviteCompletion = InviteCompletionState()
    internal val pendingInviteCompletion: StateFlow<InviteCompletion?> = inviteCompletion.completions

    /**
     * 依關鍵字過濾成員，並同步更新搜尋結果列。
     */
    private fun filterMembers(keyword: String) {
        // Sorts first, so search rows keep the group member list order for any keyword.
        val rows = _memberList.value.sortedForGroupMemberList().searchRows(keyword)
        // Derives both outputs from the same rows so the filtered list and the search rows always
        // describe the same members.
        _filteredMemberList.value = rows.map { it.member }
        _searchRows.value = rows
    }

    /**
     * 邀請錯誤轉為 ErrorResult：errMsg 為空時使用該分支的 fallback 訊息。
     */
    private fun UiError.inviteError(fallbackMessage: String): DataResult.ErrorResult =
        DataResult.ErrorResult(
            message = errMsg.ifEmpty { fallbackMessage },
            errCode = errCode,
            source = source,
            uiError = this
        )

    /**
     * 判斷當前 effective userType 是否為內部用戶（userType == 2）。
     *
     * 用於決定是否顯示好友圖標。
     */
    private val isInternalUser: Boolean
        get() = businessAccountRepo.effectiveUserType.value.toInt() == 2

    /**
     * 載入群成員
     * @param groupId 群組 ID
     * @param automatic 是否為自動重新載入
     */
    private fun load(groupId: Long, automatic: Boolean) {
        // Recorded before any work so a later automatic reload or retry targets this group even if
        // this fetch fails.
        requestedGroupId = groupId
        memberChanges.watch(groupId)
        // Returns early if this group is already watched, so repeated loads don't restart the
        // invalidation collector.
        watchPresenceInvalidation(groupId)
        // The version returned here is passed to resetIfCurrent, markFailed or sessionUnavailable,
        // so membershipReload can tell which load an outcome belongs to.
        val observationVersion = membershipReload.beginLoad(automatic)
        names.beginMembershipLoad()
        _selfInfo.value = Loading
        // Only the newest request keeps fetching; an older fetch is cancelled and its results are
        // dropped.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(ioDispatcher) {
            try {
                val groupInfo = groupListRepository.getGroupDetail(groupId)
                // Stops here if a newer load cancelled this job during the fetch, so its group
                // detail is not published.
                currentCoroutineContext().ensureActive()

                // A null members list counts as a failed load, while an empty list is a successful
                // load of an empty group.
                if (groupInfo.members != null) {
                    membershipReload.resetIfCurrent(observationVersion)
                    // 成功：self 設為 Success，成員列表經 names 推送
                    _selfInfo.value = SuccessResult(groupInfo.self)

                    // 以好友快取補上好友暱稱，並決定是否顯示好友圖標。
                    val members = groupInfo.members.orEmpty().map { user ->
                        val nickName = friendCacheService.resolveRemark(user.userId, "")
                        // 僅在「對方為好友」「viewer 為內部用戶」「viewer 自身為群 Admin」三條件
                        // 同時成立時 isFriend=true（顯示好友圖標），其他情境為 false。
                        val shouldShowFriendIcon = friendCacheService.hasCachedFriend(user.userId) &&
                            isInternalUser &&
                            groupInfo.self?.hasAdminPermission() == true
                        // Example: the member is a cached friend, the viewer is internal and self
                        // has admin permission, so isFriend is true. If self is null, the
                        // comparison with true fails and isFriend is false.
                        user.copy(
                            remarkName = nickName,
                            isFriend = shouldShowFriendIcon
                        )
                    }
                    // Takes the same lock as removeMember and toggleMuteMember so a loaded list
                    // and a local edit never overwrite each other halfway.
                    memberListMutex.withLock { names.setMembers(members) }
                    // Presence loading is turned on for this group only when self has admin
                    // permission; every failure path below passes false.
                    presence.updateTarget(groupId.toString(), groupInfo.self?.hasAdminPermission() == true)
                } else {
                    // members 為 null 時視為載入失敗，不當作空群組。
                    presence.updateTarget(groupId.toString(), false)
                    // Tells membershipReload that this version failed, then marks names as failed
                    // so retryMemberNames reloads the group instead of only re-resolving names.
                    membershipReload.markFailed(observationVersion)
                    names.membershipLoadFailed()
                    _selfInfo.value = DataResult.ErrorResult("獲取群組資訊失敗")
                }
            } catch (e: CancellationException) {
                // If this coroutine itself is no longer active, the cancellation came from
                // loadJob.cancel or the scope ending, so it is rethrown. Otherwise it came from
                // inside the call and is reported through sessionUnavailable.
                if (!currentCoroutineContext().isActive) throw e
                presence.updateTarget(groupId.toString(), false)
                membershipReload.sessionUnavailable(observationVersion)
            } catch (e: Exception) {
                presence.updateTarget(groupId.toString(), false)
                membershipReload.markFailed(observationVersion)
                names.membershipLoadFailed()
                Timber.e(e, "獲取群組資訊失敗")
                // The exception is converted with the OPENIM_SDK source; an empty errMsg falls
                // back to the fixed failure text.
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _selfInfo.value = DataResult.ErrorResult(
                    message = error.errMsg.ifEmpty { "獲取群組資訊失敗" },
                    errCode = error.errCode,
                    source = error.source
                )
            }
        }
    }

    /**
     * 監聽群組失效事件；群組失效時停止該群的在線狀態載入。同一群組只監聽一次。
     */
    private fun watchPresenceInvalidation(groupId: Long) {
        // The same group id keeps the existing collector; a different id cancels the old collector
        // before a new one starts.
        if (presenceInvalidationGroupId == groupId) return
        presenceInvalidationGroupId = groupId
        presenceInvalidationJob?.cancel()
        presenceInvalidationJob = viewModelScope.launch {
            // Each invalidation emission switches presence loading off for this group and leaves
            // the member list as it is.
            groupListRepository.observeGroupInvalidation(groupId.toString()).collect {
                presence.updateTarget(groupId.toString(), false)
            }
        }
    }

    /** 成員關係載入失敗時重新載入群組，否則重試解析成員名。 */
    fun retryMemberNames() {
        // A failed membership load needs a full group reload; other name failures only need names
        // to re-resolve.
        if (nameState.value.isMembershipFailed) {
            requestedGroupId?.let { groupId -> getGroupInfo(groupId) }
        } else {
            names.retryResolve()
        }
    }

    /**
     * 獲取群資訊（僅載入成員列表，無群組管理操作）
     * @param groupId 群組 ID
     */
    fun getGroupInfo(groupId: Long) {
        load(groupId, automatic = false)
    }

    /**
     * 邀請用戶加入群組
     * @param groupId 群組 ID
     * @param userIds 要邀請的用戶 ID 列表
     */
    fun inviteUsersToGroup(groupId: Long, userIds: List<Long>) {
        // Stays true until the finally block, whether the invite succeeds, fails or throws.
        _isInviting.value = true
        _actionState.value = Loading
        viewModelScope.launch(ioDispatcher) {
            try {
                // Numeric user ids are sent as their decimal strings.
                val openIMUserIds = userIds.map { it.toString() }
                val outcome = sendGroupInvite(
                    groupID = groupId,
                    userIDs = openIMUserIds,
                    repository = groupInvitationRepository
                )
                // States other than Sent and Failed leave the action state at Loading.
                when (val state = outcome.toInviteUiState()) {
                    is InviteUiState.Sent -> {
                        _actionState.value = SuccessResult(ActionMessage(textRes = state.messageRes, inviteSummary = state.summary))
                        inviteCompletion.recordSent(state)
                        // refreshGroup starts a normal load, which cancels any load already in
                        // flight.
                        if (state.refreshGroup) getGroupInfo(groupId)
                    }
                    is InviteUiState.Failed -> {
                        // In the Failed branch the reload is started before the error is
                        // published.
                        if (state.refreshGroup) getGroupInfo(groupId)
                        _actionState.value = state.error.inviteError("部分邀請失敗")
                    }
                    else -> Unit
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled coroutine is not reported as a failed
                // invite.
                if (e is CancellationException) throw e
                Timber.e(e, "邀請用戶加入群組失敗")
                // Service errors are converted with the CHAT_PORTAL source and then classified by
                // the invite error mapper before the fallback text is applied.
                val classified = GroupInviteErrorMapper.mapServiceError(
                    ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                )
                _actionState.value = classified.inviteError("邀請失敗")
            } finally {
                _isInviting.value = false
            }
        }
    }

    // 將列表中可見的成員交給 presence loader。
    fun onVisibleMembersChanged(userIDs: List<String>) {
        // The presence loader receives the currently visible ids as a snapshot.
        presence.captureMembersSnapshot(userIDs)
    }

    /**
     * 從群組移除成員
     * @param groupId 群組 ID
     * @param userId 要移除的成員使用者 ID
     */
    fun removeMember(groupId: Long, userId: Long) {
        _actionState.value = Loading

        viewModelScope.launch(ioDispatcher) {
            try {
                // Reads the member outside the mutex; if the user is not in the list, or has no
                // openIMUserID, the decimal user id is sent instead.
                val targetMember = _memberList.value.firstOrNull { it.userId == userId }
                val openIMUserId = targetMember?.openIMUserID ?: userId.toString()
                groupListRepository.kickGroupMember(groupId, openIMUserId)
                // Success is published as soon as the kick call returns, before the local list is
                // updated.
                _actionState.value = SuccessResult(ActionMessage())

                // 從本地列表中移除
                memberListMutex.withLock {
                    // Removes every entry with this userId; if none matches, the list is
                    // republished unchanged.
                    val updated = _memberList.value.filter { it.userId != userId }
                    _memberList.value = updated
                    names.updateMembers(updated)
                    filterMembers(_searchKeyword.value)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "移除成員失敗")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _actionState.value = DataResult.ErrorResult(
                    message = error.errMsg.ifEmpty { "移除失敗" },
                    errCode = error.errCode,
                    source = error.source
                )
            }
        }
    }

    /**
     * 設置/取消成員禁言
     * @param groupId 群組 ID
     * @param userId 要禁言的成員使用者 ID
     * @param mute true=禁言, false=取消禁言
     */
    fun toggleMuteMember(groupId: Long, userId: Long, mute: Boolean) {
        _actionState.value = Loading

        viewModelScope.launch(ioDispatcher) {
            try {
                val targetMember = _memberList.value.firstOrNull { it.userId == userId }
                val openIMUserId = targetMember?.openIMUserID ?: userId.toString()
                // 禁言時長（秒）：禁言為 10 年，取消禁言為 0。
                val muteDurationSeconds = if (mute) {
                    (10 * 365 * 24 * 60 * 60).toLong() // 永久禁言（10 年，單位秒）
                } else {
                    0L // 取消禁言
                }

                // An unmute sends a duration of 0 through the same call.
                groupListRepository.muteGroupMember(groupId, openIMUserId, muteDurationSeconds)

                // As with removal, success is set before the local list changes.
                _actionState.value = SuccessResult(ActionMessage())

                // 更新本地狀態
                memberListMutex.withLock {
                    val updated = _memberList.value.map { user ->
                        if (user.userId == userId) {
                            // Only the matching member's status changes, to 0 when muted and 1
                            // when unmuted; all other members are kept as they are.
                            user.copy(status = if (mute) 0 else 1)
                        } else {
                            user
                        }
                    }
                    _memberList.value = updated
                    names.updateMembers(updated)
                    filterMembers(_searchKeyword.value)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "禁言操作失敗")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _actionState.value = DataResult.ErrorResult(
                    message = error.errMsg.ifEmpty { "操作失敗" },
                    errCode = error.errCode,
                    source = error.source
                )
            }
        }
    }

    /**
     * 搜尋群成員
     * @param keyword 搜尋關鍵字
     */
    fun searchMembers(keyword: String) {
        // The keyword is stored so that later member list changes reapply it through
        // filterMembers.
        _searchKeyword.value = keyword
        filterMembers(keyword)
    }

    /**
     * 重設操作狀態
     */
    fun resetActionState() {
        // Clears the last success or error, so the UI can treat the next result as new.
        _actionState.value = Idle
    }

    internal fun ackInviteCompletion(requestId: Long) {
        // Removes the recorded completion for this request id from the pending invite completions.
        inviteCompletion.removeCompletion(requestId)
    }
}
