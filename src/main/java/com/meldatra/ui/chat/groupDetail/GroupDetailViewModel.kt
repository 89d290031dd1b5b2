/*
 * Backs a group detail screen: it loads info for one group id, shows cached data first and then
 * refreshes it, and exposes pin and do-not-disturb flags, a four-member preview and one result
 * stream per action. Loading goes through load, which records the group, watches member changes,
 * takes a request token from membershipReload and starts groupRefresh. The refresh callbacks pass
 * that token back, so MembershipReload can tell whether an outcome belongs to the newest load.
 * Successful info is written to _groupInfo and to groupDetailDataManager, and _groupInfo in turn
 * feeds the preview. Admin actions, invites and avatar upload run in viewModelScope, report
 * failures on their own SharedFlow and patch _groupInfo locally after success.
 */
package com.meldatra.ui.chat.groupDetail

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.GroupVerification
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.entity.kotlin.sortedForGroupMemberList
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.chat.groupDetail.invite.GroupInviteErrorMapper
import com.meldatra.ui.chat.groupDetail.invite.InviteCompletionState
import com.meldatra.ui.chat.groupDetail.invite.InviteUiState
import com.meldatra.ui.chat.groupDetail.invite.sendGroupInvite
import com.meldatra.ui.chat.groupDetail.invite.toInviteUiState
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.common.memberSearch.MembershipReadiness
import com.meldatra.ui.common.memberSearch.MembershipReload
import com.meldatra.ui.error.toAppErrorFromSource
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.PutArgs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.CancellationException

class GroupDetailViewModel internal constructor(
    private val conversationRepository: IConversationRepository,
    internal val groupListRepository: IGroupListRepository,
    internal val groupDetailDataManager: GroupInfoCache,
    internal val groupInvitationRepository: IGroupInvitationRepository,
    private val messageSearchPolicyRepository: IMessageSearchPolicyRepository,
    friendRepository: IFriendRepository,
    membershipReadiness: MembershipReadiness = MembershipReadiness.none,
) : ViewModel() {

    // 會話狀態
    val messageSearchAllowed = messageSearchPolicyRepository.allowed

    /**
     * Stays false until fetchSessionInfo finds the conversation for this group; after that,
     * updateSessionTop changes it once a server call succeeds.
     */
    private val _isTop        = MutableStateFlow(false)
    val isTop: StateFlow<Boolean> = _isTop.asStateFlow()

    /**
     * Set from the session by fetchSessionInfo, and by updateSessionDoNotDisturb as status == 1.
     */
    private val _isNotDisturb = MutableStateFlow(false)
    val isNotDisturb: StateFlow<Boolean> = _isNotDisturb.asStateFlow()

    /**
     * Null until the first load. membershipReload's reload callback reruns load for this id and
     * does nothing while it is null.
     */
    private var requestedGroupId: Long? = null
    /**
     * A member change on the watched group calls groupRefresh.refresh directly rather than load,
     * so detailRequest is not advanced for these refreshes.
     */
    private val memberChanges = GroupMemberChangeReload(
        viewModelScope,
        groupListRepository,
    ) { groupId ->
        groupRefresh.refresh(groupId)
    }

    /**
     * Built on first use rather than during construction. On success it first resets membership
     * state for the current token and then stores the response. On error it marks that token
     * failed and emits an Error with an empty message on apiResponse.
     */
    internal val groupRefresh by lazy {
        GroupInfoRefresh(
            scope = viewModelScope,
            repository = groupListRepository,
            onSuccess = { info, groupID ->
                membershipReload.resetIfCurrent(detailRequest)
                handleGroupInfoResponse(info, groupID)
            },
            onError = { operationError ->
                membershipReload.markFailed(detailRequest)
                _apiResponse.emit(
                    ItemResult.Error(
                        "", operationError.errCode,
                        operationError.source,
                    )
                )
            },
            onSessionUnavailable = {
                membershipReload.sessionUnavailable(detailRequest)
            },
        )
    }

    /**
     * This is a getter, so reading it touches groupRefresh and creates it if needed. isLoading
     * below returns the same flow.
     */
    val isRefreshing: StateFlow<Boolean> get() = groupRefresh.loading
    val isLoading: StateFlow<Boolean> get() = isRefreshing

    /**
     * Token from membershipReload.beginLoad for the latest load. The refresh callbacks pass the
     * value current when they run, so MembershipReload can tell whether an outcome belongs to the
     * newest request. It is marked volatile because it is written in load and read inside those
     * callbacks.
     */
    @Volatile internal var detailRequest = 0L
    /**
     * Reload calls load with automatic = true for the last requested group, so a retry takes the
     * same token and refresh path as a user request.
     */
    internal val membershipReload = MembershipReload(viewModelScope, membershipReadiness,
        reload = { requestedGroupId?.let { load(it, automatic = true) } })
    // 群組資訊
    internal val _groupInfo = MutableStateFlow<ResponseGroupInfo?>(null)
    val groupInfo: StateFlow<ResponseGroupInfo?> = _groupInfo.asStateFlow()

    internal val previewNames = GroupMemberNames(viewModelScope, friendRepository)
    /**
     * Null until previewNames reports a snapshot, so the UI can tell members that are not yet
     * known from an empty list. Eagerly starts collecting at construction.
     */
    val previewMembers: StateFlow<List<GroupUser>?> = previewNames.state
        .map { if (it.hasSnapshot) it.members else null }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // API 回應
    internal val _updateGroupTypeResponse = MutableSharedFlow<ItemResult>()
    /**
     * None of these shared flows replay values, so a result emitted while nothing collects is
     * lost. They carry one-off events, while the StateFlows hold current state.
     */
    val updateGroupTypeResponse: SharedFlow<ItemResult> = _updateGroupTypeResponse.asSharedFlow()

    private val _updateDisturbResponse = MutableSharedFlow<ItemResult>()
    val updateDisturbResponse: SharedFlow<ItemResult> = _updateDisturbResponse.asSharedFlow()

    private val _updateTopResponse = MutableSharedFlow<OperationState>()
    val updateTopResponse: SharedFlow<OperationState> = _updateTopResponse.asSharedFlow()

    /**
     * Carries both refresh errors from groupRefresh and invite failures.
     */
    internal val _apiResponse = MutableSharedFlow<ItemResult>()
    val apiResponse: SharedFlow<ItemResult> = _apiResponse.asSharedFlow()

    private val _quitGroupResponse = MutableSharedFlow<ItemResult>()
    val quitGroupResponse: SharedFlow<ItemResult> = _quitGroupResponse.asSharedFlow()

    private val _dissolveGroupResponse = MutableSharedFlow<ItemResult>()
    val dissolveGroupResponse: SharedFlow<ItemResult> = _dissolveGroupResponse.asSharedFlow()

    init {
        // 直接從 groupInfo StateFlow 處理成員預覽。
        viewModelScope.launch {
            // Each non-null response with a member list replaces the preview with the first four
            // members in sortedForGroupMemberList order. A response without members leaves the
            // preview unchanged. For example, 10 members give 4 previews and 2 members give 2.
            _groupInfo.collect { response ->
                response?.members?.let { members ->
                    previewNames.setMembers(members.sortedForGroupMemberList().take(4))
                }
            }
        }

        // 設置數據變更監聽器以修復數據不一致
        groupDetailDataManager.setListener { expectedGroupId, currentGroupId ->
            Timber.d("Data mismatch detected: expected=$expectedGroupId, current=$currentGroupId. Fetching correct data...")



            // 數據不匹配時，獲取正確的群組資訊
            fetchGroupInfo(expectedGroupId)
        }
    }

    /**
     * 獲取會話信息（pinned 和 notDisturb 狀態）
     */
    private fun fetchSessionInfo(groupID: Long) {
        // Requests the session for the group, then reads the repository's session list snapshot
        // and matches groupID as a string. If no entry matches, both flags keep their values.
        viewModelScope.launch {
            try {
                conversationRepository.getMessageSession(0L, groupID)
                val session = conversationRepository.getMessageSessionsState().value
                    .firstOrNull { it.groupID == groupID.toString() }
                session?.let {
                    _isTop.value = it.isPinned
                    _isNotDisturb.value = it.isNotDisturb()
                    Timber.d("Session info - isPinned: ${it.isPinned}, isNotDisturb: ${it.isNotDisturb()}")
                }
            } catch (e: Exception) {
                // Failures are only logged: the flags stay as they were and nothing is emitted.
                Timber.e(e, "Failed to get session info")
            }
        }
    }

    /**
     * Called from groupRefresh's onSuccess. A response is shown and cached under groupID only when
     * isSuccess is true; otherwise the previous _groupInfo and cache entry stay in place.
     */
    internal fun handleGroupInfoResponse(response: ResponseGroupInfo, groupID: Long) {
        if (response.isSuccess) {
            processGroupInfo(response)
            _groupInfo.value = response
            groupDetailDataManager.updateOrStore(response, groupID)
        } else {
            Timber.d("Failed to get group info: ${response.msg}")
        }
    }

    /** 處理群組資訊數據（從緩存或新获取） */
    private fun processGroupInfo(groupInfo: ResponseGroupInfo) {
        // Cached responses take this path too, so the preview collector in init also runs for data
        // read from the cache.
        _groupInfo.value = groupInfo
        // 打印群組資訊
        val selfMember = groupInfo.self
        Timber.d("Self role: ${selfMember?.role}")
    }

    // ======== 公共方法 ========

    /** 檢查緩存，如果有數據則同步加載，沒有則返回 false */
    fun checkAndGetGroupInfo(groupID: Long): Boolean {
        // Reads the cache only. No fetch starts here, and a miss leaves _groupInfo untouched.
        val cachedInfo = groupDetailDataManager.getGroupInfo(groupID)
        if (cachedInfo != null) {
            processGroupInfo(cachedInfo)
            return true
        }
        return false
    }
    /**
     * Ids of zero or below do nothing at all. For a valid id, any cached value is shown at once,
     * then group info and session flags are fetched and replace it when they succeed.
     */
    fun setGroupInfo(groupID: Long) {
        // 1. 先檢查緩存
        if (groupID > 0) {
            val cachedInfo = groupDetailDataManager.getGroupInfo(groupID)
            if (cachedInfo != null) {
                processGroupInfo(cachedInfo)
            }
        }

        // 2. 獲取最新的群組資訊
        if (groupID > 0) {
            fetchGroupInfo(groupID)
            fetchSessionInfo(groupID)
        }
    }

    /**
     * 獲取群組資訊
     */
    fun fetchGroupInfo(groupID: Long) { load(groupID, automatic = false) }

    /** 記錄目前請求的群組，開始監聽成員變更並刷新群組資訊 */
    private fun load(groupID: Long, automatic: Boolean) {
        // The order matters. The id is stored for reloads, and the token is written to
        // detailRequest before refresh starts, so callbacks from this refresh compare against this
        // load's token.
        requestedGroupId = groupID
        memberChanges.watch(groupID)
        detailRequest = membershipReload.beginLoad(automatic)
        groupRefresh.refresh(groupID)
    }

    fun inviteUsersToGroup(groupID: Long, userIds: List<Long>) {
        // Set before launching so the busy state shows at once. The finally block clears it on
        // success, failure and cancellation alike.
        _isInviting.value = true
        viewModelScope.launch {
            try {
                // User ids are sent to the invite call as strings.
                val selectedIds = userIds.map(Long::toString)
                val result = sendGroupInvite(groupID, selectedIds, groupInvitationRepository)
                when (val state = result.toInviteUiState()) {
                    is InviteUiState.Sent -> {
                        // The sent state stays in inviteCompletion until the UI reads it through
                        // pendingInviteCompletion and removes it by id with ackInviteCompletion.
                        inviteCompletion.recordSent(state)
                        if (state.refreshGroup) groupRefresh.refresh(groupID)
                    }
                    is InviteUiState.Failed -> {
                        // When the failure state asks for it, the group is refreshed before the
                        // error is emitted.
                        if (state.refreshGroup) groupRefresh.refresh(groupID)
                        _apiResponse.emit(inviteError(state.error))
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops instead of reporting a failed
                // invite.
                if (e is CancellationException) throw e
                Timber.e(e, "邀請用戶加入群組失敗")
                _apiResponse.emit(
                    inviteError(
                        GroupInviteErrorMapper.mapServiceError(
                            e.toAppErrorFromSource(ErrSource.OPENIM_SDK),
                        ),
                    ),
                )
            } finally {
                _isInviting.value = false
            }
        }
    }

    /**
     * Maps a UiError to ItemResult.Error and keeps its code, source and i18nKey. An empty message
     * is replaced by the default invite failure text.
     */
    internal fun inviteError(error: UiError) = ItemResult.Error(
        error.errMsg.ifEmpty { "邀請失敗" }, error.errCode, error.source, error.i18nKey,
    )

    // ======== 管理員/群主操作 ========

    /**
     * 更新群組驗證類型
     */
    fun updateGroupType(groupID: Long, joinType: Int) {
        viewModelScope.launch {
            try {
                // The repository gets a GroupVerification built from joinType, while the raw
                // joinType is what goes into the local copy.
                val verification = GroupVerification.fromJoinType(joinType)
                groupListRepository.updateGroupJoinType(groupID, verification)
                _updateGroupTypeResponse.emit(ItemResult.Success())
                val current = _groupInfo.value
                // The local copy is patched only when both groupInfo and its groupData exist.
                // Otherwise success is still emitted, but _groupInfo is left as it was.
                val updatedGroupData = current?.groupData?.copy(joinType = joinType)
                if (current != null && updatedGroupData != null) {
                    _groupInfo.value = current.copy(groupData = updatedGroupData)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to update group type")
                val appErr = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                _updateGroupTypeResponse.emit(ItemResult.Error(appErr.errMsg.ifEmpty { "更新群組類型失敗" }, appErr.errCode, appErr.source))
            }
        }
    }

    /**
     * 更新會話免打擾狀態
     */
    fun updateSessionDoNotDisturb(groupID: Long, status: Int) {
        viewModelScope.launch {
            try {
                // The status goes to the server as given. Locally only 1 counts as on, so a status
                // of 0 or 2 sets the flag to false.
                conversationRepository.updateIsNotDisturb(0L, groupID, status)
                _updateDisturbResponse.emit(ItemResult.Success())
                // 更新本地狀態
                _isNotDisturb.value = status == 1
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to update disturb status")
                val appErr = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                _updateDisturbResponse.emit(ItemResult.Error(appErr.errMsg.ifEmpty { "更新免打擾狀態失敗" }, appErr.errCode, appErr.source))
            }
        }
    }

    /**
     * 更新會話置頂狀態
     */
    fun updateSessionTop(groupID: Long, status: Int) {
        viewModelScope.launch {
            try {
                // Success is reported as OperationState.Idle, after the local flag is updated.
                conversationRepository.updateIsTop(0L, groupID, status)
                // 更新本地狀態
                _isTop.value = status == 1
                _updateTopResponse.emit(OperationState.Idle)
            } catch (e: OpenIMException) {
                // SDK failures keep their errCode. Other exceptions, once cancellation is
                // rethrown, are reported with -1.
                Timber.e(e, "Failed to update session top (errCode=${e.errCode})")
                // Preserve the backend errCode for the UI
                _updateTopResponse.emit(OperationState.Error(e.errCode))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to update session top")
                // Fallback for non-SDK exceptions
                _updateTopResponse.emit(OperationState.Error(-1))
            }
        }
    }


    /**
     * 解散群組
     */
    fun dissolveGroup(groupID: Long) {
        viewModelScope.launch {
            try {
                // The group is dismissed before its conversation is deleted. If dismissGroup
                // throws, the session is kept. If deleteSession throws, an error is emitted even
                // though the dismiss call already returned.
                groupListRepository.dismissGroup(groupID)
                conversationRepository.deleteSession(0L, groupID)
                _dissolveGroupResponse.emit(ItemResult.Success())
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to dissolve group")
                val appErr = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                _dissolveGroupResponse.emit(ItemResult.Error(appErr.errMsg.ifEmpty { "解散群組失敗" }, appErr.errCode, appErr.source))
            }
        }
    }

    // ======== 成員/養理員操作 ========

    /**
     * 退出群組
     */
    fun quitGroup(groupID: Long) {
        viewModelScope.launch {
            try {
                // Nothing local changes on success; the screen reacts only through
                // quitGroupResponse.
                groupListRepository.quitGroup(groupID)
                _quitGroupResponse.emit(ItemResult.Success())
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to quit group")
                val appErr = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                _quitGroupResponse.emit(ItemResult.Error(appErr.errMsg.ifEmpty { "退出群組失敗" }, appErr.errCode, appErr.source))
            }
        }
    }

    // ======== 其他操作 ========

    /**
     * 判斷當前使用者是否有完整的 UI 權限
     * role > 0 表示成員可以查看群資訊並執行操作
     */
    fun hasFullUiPermission(): Boolean {
        // Missing info or a missing self member counts as role 0, so this stays false until data
        // with a positive role arrives. A role of 1 gives true.
        val role = _groupInfo.value?.self?.role ?: 0
        return role > 0
    }

    /**
     * 靜默獲取群組資訊
     */
    fun getGroupInfoSilent(groupID: Long): ResponseGroupInfo? {
        // Reads the cache through peekGroupInfo without fetching or changing _groupInfo.
        return groupDetailDataManager.peekGroupInfo(groupID)
    }

    // ======== 頭像上傳相關 ========

    private val _uploadAvatarResponse = MutableSharedFlow<ItemResult>()
    val uploadAvatarResponse: SharedFlow<ItemResult> = _uploadAvatarResponse.asSharedFlow()

    private val _isUploadingAvatar = MutableStateFlow(false)
    val isUploadingAvatar: StateFlow<Boolean> = _isUploadingAvatar.asStateFlow()

    private val _isInviting = MutableStateFlow(false)
    val isInviting: StateFlow<Boolean> = _isInviting.asStateFlow()

    internal val inviteCompletion = InviteCompletionState()
    internal val pendingInviteCompletion = inviteCompletion.completions
    internal fun ackInviteCompletion(id: Long) { inviteCompletion.removeCompletion(id) }

    /**
     * 上傳群組頭像
     * @param uri 頭像圖片的 URI（來自圖片選擇器）
     */
    fun uploadHeadImg(uri: Uri) {
        // The target group comes from the cache's stored id, not from the group held in
        // _groupInfo.
        val groupId = groupDetailDataManager.getCachedGroupId()
        if (groupId <= 0) {
            // emit is a suspend call, so even this early error is sent from a coroutine.
            viewModelScope.launch {
                _uploadAvatarResponse.emit(ItemResult.Error("群組資訊錯誤"))
            }
            return
        }
        uploadHeadImg(uri, groupId)
    }

    /**
     * 上傳群組頭像（帶明確 groupId）
     * 在 IO 線程解析檔案並上傳
     */
    private fun uploadHeadImg(uri: Uri, groupId: Long) {
        // Snapshot taken before the upload starts. The faceUrl update below is applied to
        // whatever _groupInfo holds when the upload finishes, or to this snapshot if that is null.
        val currentInfo = _groupInfo.value
        // Without loaded group info the upload never starts.
        if (currentInfo == null) {
            viewModelScope.launch {
                _uploadAvatarResponse.emit(ItemResult.Error("群組資訊不存在"))
            }
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Written from the IO dispatcher; MutableStateFlow accepts writes from any thread.
                _isUploadingAvatar.value = true

                // The picked content is copied to a cache file so the SDK can upload it by path. A
                // null result throws into the catch block.
                val filePath = FileUtils.copyUriToCache(VChatCore.appContext, uri)
                    ?: throw Exception("Cannot resolve file path from URI")

                // awaitOpenIM suspends until the SDK callback delivers the upload result string.
                val result = awaitOpenIM<String> { cb ->
                    OpenIMClient.getInstance().uploadFile(cb, object : OnPutFileListener {
                    }, PutArgs(filePath))
                }

                // A JSON object result yields its url field, or the whole string if that field is
                // absent. A result that is not a JSON object makes JSONObject throw, which ends in
                // the error path.
                val downloadURL = JSONObject(result).optString("url", result)

                // Success is reported only after the server has accepted the new avatar for the
                // group.
                groupListRepository.updateGroupAvatar(groupId, downloadURL)

                // 只在成功時重置載入狀態
                _isUploadingAvatar.value = false

                // Success is emitted before the local image update below, so a collector reading
                // _groupInfo right away may still see the old image.
                _uploadAvatarResponse.emit(ItemResult.Success())

                // 更新本地群組資訊中的頭像 URL
                // If groupData is null it stays null and the face URL is not stored locally.
                _groupInfo.update { latest ->
                    val base = latest ?: currentInfo
                    base.copy(groupData = base.groupData?.copy(groupImg = downloadURL))
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so it is not reported as an upload failure.
                if (e is CancellationException) throw e
                // 錯誤時重置載入狀態
                _isUploadingAvatar.value = false

                Timber.e(e, "Failed to upload group avatar")
                val appErr = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                _uploadAvatarResponse.emit(ItemResult.Error(appErr.errMsg.ifEmpty { "上傳頭像失敗" }, appErr.errCode, appErr.source))
            }
        }
    }
}
