/*
 * Backs the screen that shows another user's profile. loadUserInfo resets the per-user state and
 * asks the chat server for friend details. On success it marks the user a friend and starts paging
 * common groups; on errCode 100 it falls back to a stranger view filled from profile, FindUserFull
 * and OpenIM user info. Every result goes out through StateFlows and SharedFlows that the UI
 * collects. A separate group-card permission flow, keyed by a (groupId, targetUserId) pair and a
 * revision counter, reads and re-reads whether a friend request may be sent from a group context,
 * while blacklist, delete and apply actions each publish a DataResult the UI consumes and resets.
 */
package com.meldatra.ui.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.meldatra.core.entity.kotlin.BaseResponseData
import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.entity.kotlin.GroupFriendPermissionContext
import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.api.model.ChatServerFriendDetailTag
import com.meldatra.openim.api.model.FindUserFullResponse
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.PublicUserInfo

import java.util.concurrent.CancellationException

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * 查看他人用户信息的 ViewModel
 */
class OtherUserInfoViewModel(
    internal val friendRepository: IFriendRepository,
    private val blacklistRepository: IBlacklistRepository,
    private val groupListRepository: IGroupListRepository,
    private val chatServerRepository: ChatServerRepository,
    private val businessAccountRepo: IBusinessAccountRepository,
    internal val ioDispatcher: CoroutineDispatcher,
    private val historyRepository: IConversationHistoryRepository? = null
) : ViewModel() {

    /**
     * Paging cursor for the current profile's common groups; replaced as a whole after each
     * successful page and reset whenever loadUserInfo runs, so pages of one user never mix with
     * another's.
     */
    private var commonGroupsPaging = CommonGroupsPaging()
    /**
     * Built anew from businessAccountRepo on every call rather than cached, so the display limit
     * and view-all decision follow the account state at the moment a page arrives.
     */
    private fun commonGroupDisplayPolicy(): GroupDisplayLimit =
        GroupDisplayLimit.fromRepository(businessAccountRepo)

    /**
     * 合并后的用户信息状态
     * 包含基础信息、好友关系状态和黑名单状态
     */
    data class CombinedUserInfo(
        val nickname: String,
        val faceURL: String?,
        val remark: String?,
        val isFriend: Boolean,
        val isBlacklisted: Boolean,
        val virtualId: String? = null
    )

    /**
     * total is null when the count is unknown (load failed or skipped) and 0 on the stranger path,
     * so the UI can tell "no groups" from "could not tell".
     */
    data class CommonGroupsState(
        val groups: List<CommonGroup> = emptyList(),
        val total: Int? = null,
        val showViewAll: Boolean = false
    )

    /**
     * One-shot error events for friend-detail and common-group loading, carrying the code and
     * source so the UI can format them.
     */
    sealed class ErrorEvent {
        data class ShowError(val message: String, val errCode: Int, val source: ErrSource) : ErrorEvent()
    }

    /**
     * Null until the first profile result arrives; reset to null only when a different user is
     * loaded.
     */
    internal val _combinedUserInfo = MutableStateFlow<CombinedUserInfo?>(null)
    val combinedUserInfo: StateFlow<CombinedUserInfo?> = _combinedUserInfo


    /**
     * Kept alongside combinedUserInfo so friend state can be changed even while combinedUserInfo
     * is still null.
     */
    internal val _isFriend = MutableStateFlow(false)
    val isFriend: StateFlow<Boolean> = _isFriend

    /**
     * Read when building a new CombinedUserInfo, because the blacklist check runs concurrently and
     * may finish before the profile does.
     */
    private val _isBlacklisted = MutableStateFlow(false)
    val isBlacklisted: StateFlow<Boolean> = _isBlacklisted

    // 操作结果状态
    private val _addToBlacklistState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val addToBlacklistState: StateFlow<DataResult<*>> = _addToBlacklistState

    /**
     * Stays Idle during the request; consumeDeleteFriendSuccess puts it back to Loading once the
     * UI has handled a success.
     */
    private val _deleteFriendState = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val deleteFriendState: StateFlow<DataResult<*>> = _deleteFriendState

    /**
     * Loading here means "no outstanding result": it is the start value and the value consume
     * calls restore, not an in-flight marker.
     */
    internal val _applyFriendState = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    val applyFriendState: StateFlow<DataResult<*>> = _applyFriendState

    /**
     * Holds Loading after a new target is set, Idle while a read is running, then the read result
     * or the invalidation error 20728.
     */
    internal val _groupCardPermission = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    val groupCardPermission: StateFlow<DataResult<*>> = _groupCardPermission.asStateFlow()
    internal var permissionJob: Job? = null
    private var permissionEventsJob: Job? = null
    private var permissionExitJob: Job? = null
    /**
     * The (groupId, targetUserId) pair the permission state belongs to; every query method
     * compares against it so a stale state is never applied to another pair.
     */
    internal var permissionTarget: Pair<Long, Long>? = null
    /**
     * Bumped by setGroupCardContext and each refresh; a finished read is published only if this
     * value is unchanged. Example: refresh sets 4, setGroupCardContext then sets 5, so the read
     * tagged 4 is dropped.
     */
    internal var permissionRevision = 0L
    /**
     * Set once the group invalidation flow fires; afterwards refreshes are ignored and every query
     * reports denied until a new target is set.
     */
    internal var groupCardExited: Boolean = false
    /**
     * Guards applyFriend against a second request while one is running; cleared in its finally
     * block.
     */
    internal val applyingFriend = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * With a one-slot buffer that drops the oldest, emit never suspends; with replay 0, an event
     * emitted while nobody collects is not kept.
     */
    private val _navigateToChatState = MutableSharedFlow<Pair<Long, Long>>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val navigateToChatState: SharedFlow<Pair<Long, Long>> = _navigateToChatState.asSharedFlow()

    // 错误状态 (一次性事件)
    private val _errorState = MutableSharedFlow<String>()
    val errorState: SharedFlow<String> = _errorState.asSharedFlow()

    // 共同群：分页语义（同时驱动展示列表与 total），画像可见性/分页动作由独立策略决定
    private val _commonGroupsState = MutableStateFlow(CommonGroupsState())
    val commonGroupsState: StateFlow<CommonGroupsState> = _commonGroupsState.asStateFlow()
    /**
     * Tracked so loadMoreCommonGroups can refuse while a page is loading and loadUserInfo can
     * cancel a page belonging to the previous user.
     */
    private var commonGroupsJob: Job? = null

    // ChatServer 好友补充信息：标签列表
    private val _tags = MutableStateFlow<List<ChatServerFriendDetailTag>>(emptyList())
    val tags: StateFlow<List<ChatServerFriendDetailTag>> = _tags.asStateFlow()

    /**
     * 对端用户类型（OpenIM userType），默认 0。
     */
    private val _peerUserType = MutableStateFlow(0)
    val peerUserType: StateFlow<Int> = _peerUserType.asStateFlow()

    /** 好友详情/共同群加载错误事件 */
    private val _loadFriendDetailErrorEvent = MutableSharedFlow<ErrorEvent>()
    val loadFriendDetailErrorEvent: SharedFlow<ErrorEvent> = _loadFriendDetailErrorEvent.asSharedFlow()
    /**
     * Id of the profile now shown; used to keep or clear state on reload and to drop blacklist or
     * paging results meant for another user.
     */
    private var currentProfileUserId: Long? = null

    /**
     * 用户信息加载 Job 引用
     * 用于在切换 userId 时取消进行中的加载
     */
    private var userInfoJob: Job? = null

    /**
     * Captures the paging snapshot before launching so the request and its error log use the page
     * that was asked for, even if commonGroupsPaging is replaced meanwhile.
     */
    private fun loadCommonGroupsPage(userId: Long) {
        val d = commonGroupsPaging
        commonGroupsJob = viewModelScope.launch {
            try {
                val result = groupListRepository.getCommonGroups(userId.toString(), d.nextPage)
                // Stops a page cancelled by loadUserInfo from overwriting the fresh paging object
                // and state of the next user.
                coroutineContext.ensureActive()
                val n = d.appendResult(result)
                commonGroupsPaging = n
                // Only up to the policy limit is shown; showViewAll turns on when the reported
                // total exceeds it.
                val k = commonGroupDisplayPolicy()
                _commonGroupsState.value = CommonGroupsState(
                    groups = n.takeLoaded(k.limit),
                    total = n.total,
                    showViewAll = k.exceedsLimit(n.total)
                )
            } catch (e: Exception) {
                // Cancellation must propagate so the job really ends instead of being treated as a
                // load failure.
                if (e is kotlinx.coroutines.CancellationException) throw e
                timber.log.Timber.e(e, "loadCommonGroupsPage failed page=${d.nextPage}")
                // A failure on the snapshot's page 0 only marks the count unknown without a
                // message; failures on later pages emit an error event so the user knows "load
                // more" failed.
                if (d.page == 0) { markCommonGroupsUnknown(); return@launch }
                val a = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _loadFriendDetailErrorEvent.emit(
                    ErrorEvent.ShowError(a.errMsg.ifEmpty { "載入更多群組失敗" }, a.errCode, a.source)
                )
            }
        }
    }

    /**
     * 非好友 fallback：依次补查基本信息、virtualId 与对端 userType，各步失败互不影响。
     */
    private suspend fun loadUserInfoFallback(userId: Long) {
        // 非好友：尝试 profileInfo 获取 isFriend + 基本信息
        try {
            // First of three independent steps; each has its own try so a failure in one still
            // lets the rest fill in what they can.
            val profile = friendRepository.getUserProfileInfo(userId)
            coroutineContext.ensureActive()
            timber.log.Timber.d("fallback profile: nickname=${profile?.nickname}, isFriend=${profile?.isFriend}")
            if (profile != null) {
                // The profile's own isFriend is trusted here, so a user the chat server did not
                // confirm can still show as a friend.
                _isFriend.value = profile.isFriend
                // isBlacklisted comes from the separately tracked flow because the blacklist check
                // may already have finished.
                _combinedUserInfo.value = CombinedUserInfo(
                    nickname = profile.nickname,
                    faceURL = profile.faceURL,
                    remark = profile.remark,
                    isFriend = profile.isFriend,
                    isBlacklisted = _isBlacklisted.value
                )
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            timber.log.Timber.e(e, "fallback getUserProfileInfo failed")
        }
        // virtualId 通过 FindUserFull 补查
        try {
            val resp = chatServerRepository.findUserFullSuspend(userId.toString())
            coroutineContext.ensureActive()
            // Uses the user whose ID matches the one requested rather than the first entry, and
            // only when the response reports success.
            val data = resp.data as? FindUserFullResponse
            val fullUser = data?.users?.firstOrNull { it.userID == userId.toString() }
            if (resp.isSuccess && fullUser != null) {
                // A null virtualId is stored as an empty string; if the profile step left
                // combinedUserInfo null, this update changes nothing.
                _combinedUserInfo.update { it?.copy(virtualId = fullUser.virtualId ?: "") }
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            timber.log.Timber.d(e, "fallback fetchVirtualId failed")
        }
        // 对端 userType
        val peerType = fetchPeerUserType(userId.toString())
        // Checked after the call so a cancelled load does not publish the previous user's type.
        coroutineContext.ensureActive()
        _peerUserType.value = peerType
    }

    /**
     * 查询对端用户类型并返回 userType；失败时返回 0。
     */
    private suspend fun fetchPeerUserType(userIdStr: String): Int {
        return try {
            // awaitOpenIM suspends until the SDK callback answers; an empty list, a missing user
            // or any failure yields 0, the same as the initial value.
            val peer = awaitOpenIM<List<PublicUserInfo>> { callback ->
                OpenIMClient.getInstance().userInfoManager.getUsersInfo(callback, listOf(userIdStr))
            }.firstOrNull()
            peer?.userType ?: 0
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            timber.log.Timber.w(e, "OtherUserInfoVM: fetchPeerUserType failed for $userIdStr")
            0
        }
    }

    private fun markCommonGroupsUnknown() {
        // Clears the loaded groups as well and leaves showViewAll false, so the UI shows an
        // unknown count instead of stale data.
        _commonGroupsState.value = CommonGroupsState(total = null)
    }

    internal suspend fun readGroupCardPermission(target: Pair<Long, Long>): DataResult<*> {
        return try {
            // The repository read runs on ioDispatcher; the result is checked afterwards on the
            // caller's context.
            val context = withContext(ioDispatcher) {
                groupListRepository.getFriendPermissionContext(target.first, target.second)
            }
            currentCoroutineContext().ensureActive()
            // Accepts the context only if it describes exactly the requested group and user, the
            // group is available and addFriend is 0 or 1; any other shape becomes error 20727 with
            // an empty message.
            if (
                context != null &&
                context.groupId == target.first &&
                context.targetUserId == target.second &&
                context.groupAvailable &&
                context.addFriend in listOf(0, 1)
            ) {
                DataResult.SuccessResult(context)
            } else {
                DataResult.ErrorResult(
                    message = "",
                    errCode = 20727,
                    source = ErrSource.OPENIM_SDK
                )
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            // Exceptions become an ErrorResult instead of propagating, so
            // refreshGroupCardPermission always gets a value to publish.
            val app = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
            DataResult.ErrorResult(
                message = app.errMsg,
                errCode = app.errCode,
                source = app.source
            )
        }
    }

    /**
     * 加载用户信息。
     */
    fun loadUserInfo(userId: Long) {
        // Non-positive IDs are rejected before any state is touched, so the screen keeps whatever
        // it showed.
        if (userId <= 0) {
            timber.log.Timber.e("Invalid user ID: $userId")
            return
        }

        // 取消之前的加载任务，防止竞态
        userInfoJob?.cancel()
        // Reloading the same user keeps the shown data, which avoids a blank flash on refresh; a
        // different user clears everything first so nothing from the previous profile leaks in.
        val sameProfile = currentProfileUserId == userId
        if (!sameProfile) {
            _combinedUserInfo.value = null
            _isFriend.value = false
            _isBlacklisted.value = false
            _tags.value = emptyList()
            _commonGroupsState.value = CommonGroupsState()
            _peerUserType.value = 0
        }
        currentProfileUserId = userId
        // The paging is reset even for the same user, so a reload always starts common groups from
        // the first page.
        commonGroupsJob?.cancel()
        commonGroupsPaging = CommonGroupsPaging()

        userInfoJob = viewModelScope.launch {
            try {
                // ChatServer friend_detail：成功即好友，失败再按 errCode 分类。
                val resp = chatServerRepository.friendDetail(userId.toString(), 1).first()
                // coroutineContext here resolves to the launched coroutine's context, so a newer
                // loadUserInfo call stops this one before it writes state.
                coroutineContext.ensureActive()
                if (!resp.isSuccess || resp.data == null) {
                    when (resp.errCode) {
                        100 -> {
                            val msg = resp.errMsg.lowercase()
                            // A case-insensitive text match on the message separates a malformed
                            // request from the ordinary "not a friend" answer that shares errCode
                            // 100.
                            val isCallerBug = "frienduserid" in msg || "must be provided" in msg
                            if (isCallerBug) {
                                timber.log.Timber.w("friendDetail caller bug: errCode=100 errMsg=${resp.errMsg}")
                                markCommonGroupsUnknown()
                                _loadFriendDetailErrorEvent.emit(
                                    ErrorEvent.ShowError(resp.errMsg, resp.errCode, ErrSource.CHAT_PORTAL)
                                )
                                return@launch
                            }
                            // errCode=100 按陌生人视图处理，不弹错误。
                            timber.log.Timber.d("friendDetail non-friend fallback: errCode=100 errMsg=${resp.errMsg}")
                            // Strangers get a known total of 0 rather than unknown, and no group
                            // pages are requested for them.
                            _commonGroupsState.value = CommonGroupsState(total = 0)
                            loadUserInfoFallback(userId)
                        }
                        else -> {
                            timber.log.Timber.w("friendDetail unexpected errCode=${resp.errCode} errMsg=${resp.errMsg}")
                            // Unrecognised codes show no message; the profile stays as it was,
                            // cleared if the user changed.
                            markCommonGroupsUnknown()
                        }
                    }
                    return@launch
                }

                val detailData = resp.data
                // 已验证好友固定走好友画面
                loadCommonGroupsPage(userId)
                _tags.value = detailData.tags
                _isFriend.value = true
                _combinedUserInfo.value = CombinedUserInfo(
                    nickname = detailData.nickname,
                    faceURL = detailData.faceURL,
                    remark = detailData.remark,
                    isFriend = true,
                    isBlacklisted = _isBlacklisted.value,
                    virtualId = detailData.virtualId
                )
                // 对端 userType
                val peerType = fetchPeerUserType(userId.toString())
                coroutineContext.ensureActive()
                _peerUserType.value = peerType
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                timber.log.Timber.e(e, "loadUserInfo (friendDetail) failed")
                // Any failure on the friend path leaves the common group count unknown; the
                // profile is not filled from other sources.
                markCommonGroupsUnknown()
            }
        }

        // 同步黑名单状态
        checkBlacklistStatus(userId)
    }

    /**
     * 添加到黑名单
     */
    fun addToBlackList(userId: Long) {
        viewModelScope.launch(ioDispatcher) {
            // Reset first so a repeated success is still seen as a new value by collectors.
            _addToBlacklistState.value = DataResult.Idle
            try {
                // 黑名单幂等 — 已在黑名单则跳过，但仍 checkBlacklistStatus 同步 UI
                val alreadyIn = blacklistRepository.isInBlacklist(userId)
                // Already blacklisted is reported as success, so the UI treats a repeated tap the
                // same as a new addition.
                if (alreadyIn) {
                    timber.log.Timber.d("addToBlackList: userId=$userId already in blacklist, skip")
                    _addToBlacklistState.value = DataResult.SuccessResult(BaseResponseData())
                    // Re-reads the status rather than assuming it, so both isBlacklisted and
                    // combinedUserInfo reflect the repository.
                    checkBlacklistStatus(userId)
                    return@launch
                }
                blacklistRepository.addToBlacklist(0L, userId, "", "")
                _addToBlacklistState.value = DataResult.SuccessResult(BaseResponseData())
                // 添加后立即刷新黑名单状态
                checkBlacklistStatus(userId)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                timber.log.Timber.e(e, "Add to blacklist failed")
                val err = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _addToBlacklistState.value = DataResult.ErrorResult(message = err.errMsg.ifEmpty { "加入黑名單失敗" }, errCode = err.errCode, source = err.source)
            }
        }
    }

    /**
     * 删除好友
     */
    fun deleteFriend(userId: Long) {
        viewModelScope.launch(ioDispatcher) {
            // The session and sync revision are captured before the request so the result can be
            // matched against the state in which it was started. Without historyRepository both
            // are null or 0 and the session checks always pass.
            val requestSession = historyRepository?.currentSession()
            val requestRevision = historyRepository?.state?.value?.synchronizationRevision ?: 0L
            _deleteFriendState.value = DataResult.Idle
            try {
                friendRepository.deleteFriend(userId)
                coroutineContext.ensureActive()
                // If the session changed meanwhile, throwing a cancellation ends the coroutine
                // without touching state, because the catch below rethrows cancellations.
                if (historyRepository?.currentSession() != requestSession) {
                    throw CancellationException("Friend delete view session replaced")
                }
                _deleteFriendState.value = DataResult.SuccessResult(BaseResponseData())
                // 乐观更新
                _isFriend.value = false
                _combinedUserInfo.update { it?.copy(isFriend = false) }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                // A failure from a replaced session is also dropped, not reported.
                if (historyRepository?.currentSession() != requestSession) {
                    throw CancellationException("Friend delete error session replaced")
                }
                // 同一会话内已有更新的同步结果时，按同步后的好友列表校正好友状态
                val syncedState = historyRepository?.state?.value?.takeIf { state ->
                    state.session == requestSession &&
                        historyRepository?.currentSession() == requestSession &&
                        state.synchronizationRevision > requestRevision
                }
                val friendIDsAfterSync = syncedState?.friendIDsAfterSync
                if (friendIDsAfterSync != null) {
                    val nowFriend = userId.toString() in friendIDsAfterSync
                    _isFriend.value = nowFriend
                    _combinedUserInfo.update { it?.copy(isFriend = nowFriend) }
                }
                timber.log.Timber.e(e, "Delete friend failed")
                val err = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _deleteFriendState.value = DataResult.ErrorResult(message = err.errMsg.ifEmpty { "刪除好友失敗" }, errCode = err.errCode, source = err.source)
            }
        }
    }

    /**
     * Reports denied only for the pair currently tracked: after the group became invalid, when a
     * loaded context forbids adding, or when the stored error is 20728. Loading, Idle and other
     * errors are not denied.
     */
    fun isGroupCardPermissionDenied(groupId: Long, targetUserId: Long): Boolean {
        val matches = permissionTarget == (groupId to targetUserId)
        if (!matches) return false
        val state = _groupCardPermission.value
        return groupCardExited ||
            state is DataResult.SuccessResult && !canAddGroupCard(groupId, targetUserId) ||
            state is DataResult.ErrorResult && state.errCode == 20728
    }

    /**
     * 加载更多共同群组；Job 执行中不接受新请求
     */
    fun loadMoreCommonGroups(userId: Long) {
        // Ignores calls for a user other than the one shown, so a late scroll event cannot page
        // into another profile.
        if (userId <= 0L || userId != currentProfileUserId) return
        val jobRunning = commonGroupsJob?.isActive == true
        // Loading is also refused once the paging reports nothing more to load within the display
        // policy's limit.
        if (jobRunning || !commonGroupsPaging.canLoadMore(commonGroupDisplayPolicy().limit)) return
        loadCommonGroupsPage(userId)
    }

    /**
     * 检查并同步黑名单状态
     *
     * 注意: 这个方法不更新 combinedUserInfo.isFriend，只更新 combinedUserInfo.isBlacklisted
     */
    fun checkBlacklistStatus(userId: Long) {
        viewModelScope.launch(ioDispatcher) {
            try {
                val isBlacklist = blacklistRepository.isInBlacklist(userId)
                // 并发保护：如果期间已切换到其他用户，丢弃旧结果
                if (currentProfileUserId != null && currentProfileUserId != userId) return@launch
                _isBlacklisted.value = isBlacklist
                // Only the blacklist flag is copied in; if combinedUserInfo is still null, the
                // value survives in _isBlacklisted for the profile load to pick up.
                _combinedUserInfo.update { it?.copy(isBlacklisted = isBlacklist) }
            } catch (e: Exception) {
                // Log but don't impact main functionality
                timber.log.Timber.d(e, "Blacklist check failed")
            }
        }
    }

    fun navigateToChat(userId: Long) {
        viewModelScope.launch(ioDispatcher) {
            // The second element is always 0 here; collectors receive the user ID paired with it.
            _navigateToChatState.emit(userId to 0L)
        }
    }

    /**
     * Lets callers override friend state from outside, such as after an action on another screen;
     * both flows change together so they never disagree.
     */
    fun updateFriendStatus(isFriend: Boolean) {
        timber.log.Timber.d("updateFriendStatus: $isFriend")
        _isFriend.value = isFriend
        _combinedUserInfo.update { it?.copy(isFriend = isFriend) }
    }

    fun setGroupCardContext(groupId: Long, targetUserId: Long) {
        val next = groupId to targetUserId
        // Setting the same pair again is a no-op, so observers and the current permission state
        // are not restarted.
        if (permissionTarget == next) return
        // The bump makes any read still running for the old pair discard its result even if
        // cancellation comes too late.
        permissionRevision += 1L
        permissionJob?.cancel()
        permissionEventsJob?.cancel()
        permissionExitJob?.cancel()
        permissionTarget = next
        groupCardExited = false
        _groupCardPermission.value = DataResult.Loading
        // Invalid IDs leave the state at Loading with no observers, so every query reports neither
        // allowed nor retryable.
        if (groupId <= 0L || targetUserId <= 0L) return
        permissionEventsJob = viewModelScope.launch {
            // Each permission-change event on the group triggers a fresh read for the current
            // target.
            groupListRepository.observeFriendPermissionChanges(groupId).collect {
                refreshGroupCardPermission()
            }
        }
        permissionExitJob = viewModelScope.launch {
            groupListRepository.observeGroupInvalidation(groupId.toString()).collect {
                // Invalidation is terminal for this target: the flag blocks later refreshes, and
                // error 20728 is also excluded from retry.
                groupCardExited = true
                _groupCardPermission.value = DataResult.ErrorResult(
                    message = "",
                    errCode = 20728,
                    source = ErrSource.OPENIM_SDK
                )
            }
        }
    }

    fun refreshGroupCardPermission() {
        val target = permissionTarget ?: return
        if (
            groupCardExited ||
            target.first <= 0L ||
            target.second <= 0L
        ) return
        // The new generation is written before launching so a later refresh or target change can
        // supersede this read.
        val generation = permissionRevision + 1L
        permissionRevision = generation
        permissionJob?.cancel()
        // Idle marks a read in flight, unlike the Loading set when the target changes.
        _groupCardPermission.value = DataResult.Idle
        permissionJob = viewModelScope.launch {
            val result = readGroupCardPermission(target)
            // Both checks are needed: the revision catches a newer refresh, and the target check
            // catches a pair change during the read.
            if (
                generation == permissionRevision &&
                target == permissionTarget
            ) {
                _groupCardPermission.value = result
            }
        }
    }

    fun canAddGroupCard(groupId: Long, targetUserId: Long): Boolean {
        // Only a success result whose context matches the tracked pair, while the group is not
        // invalidated, can allow adding.
        val context = (_groupCardPermission.value as? DataResult.SuccessResult)
            ?.data as GroupFriendPermissionContext?
        return !groupCardExited &&
            permissionTarget == groupId to targetUserId &&
            context != null &&
            context.groupId == groupId &&
            context.targetUserId == targetUserId &&
            context.canAddFriend
    }

    fun canRetryGroupCardPermission(groupId: Long, targetUserId: Long): Boolean {
        // Retry is offered only for error results other than 20728 on the tracked pair; Loading,
        // Idle and success never offer it.
        val error =
            _groupCardPermission.value as? DataResult.ErrorResult ?: return false
        return !groupCardExited &&
            permissionTarget == groupId to targetUserId &&
            error.errCode != 20728
    }

    fun applyFriend(
        userId: Long,
        vChatId: String = "",
        remark: String = "",
        source: String,
        groupID: Long
    ) {
        // A second call while a request runs is dropped silently instead of queued.
        if (!applyingFriend.compareAndSet(false, true)) return
        viewModelScope.launch {
            try {
                val response = withContext(ioDispatcher) {
                    // A positive groupID is passed as a string; zero or negative sends an empty
                    // group field.
                    friendRepository.addFriend(userId, remark, if (groupID > 0) groupID.toString() else "", vChatId)
                }
                _applyFriendState.value = DataResult.SuccessResult(response)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                val err = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _applyFriendState.value = DataResult.ErrorResult(message = err.errMsg, errCode = err.errCode, source = err.source)
            } finally {
                // In finally so the guard is released on success, failure and cancellation alike.
                applyingFriend.set(false)
            }
        }
    }

    fun consumeApplyFriendError(error: DataResult.ErrorResult) {
        // compareAndSet resets only if the state still holds this exact error, so a newer result
        // that arrived meanwhile is not erased.
        _applyFriendState.compareAndSet(error, DataResult.Loading)
    }

    fun consumeDeleteFriendSuccess(success: DataResult.SuccessResult<*>): Boolean {
        // Returns true only for the call that actually reset this success, so callers can act once
        // on it.
        return _deleteFriendState.compareAndSet(success, DataResult.Loading)
    }

    /**
     * Business accounts may open the full list; others get an upgrade prompt instead.
     */
    fun commonGroupViewAllAction(): CommonGroupViewAllAction =
        if (businessAccountRepo.isBusinessAccount.value) CommonGroupViewAllAction.SHOW_ALL
        else CommonGroupViewAllAction.UPGRADE_PROMPT
}
