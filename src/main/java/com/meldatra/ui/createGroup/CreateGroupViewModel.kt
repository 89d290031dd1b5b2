/*
 * Holds the state for a create-group screen: the chosen member list, a default group name built
 * from it, an optional group avatar that is uploaded through the OpenIM SDK, and the create-group
 * request itself. Before any request is sent, createGroup asks evaluateCreateAttempt and the
 * policy repository whether creation is allowed, and it takes a session token. Results reach the
 * UI in two ways. Lasting state such as loading, errors and members goes out as StateFlows.
 * Outcomes that happen once, such as a successful creation or a finished avatar upload, go out as
 * SharedFlows. Every member change runs through updateCanDeleteStatus, so the canDelete flags
 * always match the list size.
 */
package com.meldatra.ui.createGroup

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.repository.contract.GroupCreationAvailability
import com.meldatra.core.repository.contract.GroupCreationRefreshReason
import com.meldatra.core.repository.contract.GroupCreationSessionToken
import com.meldatra.core.repository.contract.IGroupCreationPolicyRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.chat.groupDetail.invite.GroupInviteErrorMapper
import com.meldatra.ui.error.ErrorConverter
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.models.PutArgs
import io.openim.android.sdk.models.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * CreateGroupViewModel
 *
 * 群組建立 ViewModel
 *
 * 提供：
 * - 群組建立流程（createGroup）
 * - 頭像上傳（結果透過 SharedFlow 通知）
 * - 所有請求結果透過 StateFlow（UI 狀態）和 SharedFlow（一次性事件）觀察
 * - 選擇成員
 * - 默認群組名稱生成
 * - 設置成員時自動包含自己
 *
 * @property groupListRepository 群組列表 Repository
 * @property policyRepository 建群權限 Repository
 */
class CreateGroupViewModel(
    private val groupListRepository: IGroupListRepository,
    private val policyRepository: IGroupCreationPolicyRepository
) : ViewModel() {
    
    /**
     * The repository's flow is exposed unchanged, so the UI and evaluateCreateAttempt read the
     * same permission value.
     */
    val availability: StateFlow<GroupCreationAvailability> = policyRepository.availability

    private val _uiState = MutableStateFlow(CreateGroupUiState())
    val uiState: StateFlow<CreateGroupUiState> = _uiState.asStateFlow()
    
    /**
     * This SharedFlow has no replay, so an event emitted while no collector is active is dropped
     * rather than kept for later.
     */
    private val _createGroupEvent = MutableSharedFlow<CreateGroupEvent>()
    /**
     * 群組建立事件 SharedFlow
     *
     * 用於一次性事件通知（群組創建成功等）。
     */
    val createGroupEvent: SharedFlow<CreateGroupEvent> = _createGroupEvent.asSharedFlow()
    
    /**
     * This also has no replay, so a collector that subscribes late misses earlier upload results.
     */
    private val _uploadAvatarEvent = MutableSharedFlow<CreateGroupResult>()
    /**
     * 頭像上傳事件 SharedFlow
     *
     * 用於一次性事件通知（頭像上傳成功/失敗）。
     */
    val uploadAvatarEvent: SharedFlow<CreateGroupResult> = _uploadAvatarEvent.asSharedFlow()
    
    /**
     * 群組圖大頭照 URL（內部狀態）
     */
    private var uploadImgUrl: String? = null

    /**
     * 頭像選擇版本（每次選擇新頭像時遞增）
     */
    private var avatarVersion = 0

    /**
     * 選中的成員列表（內部狀態）
     */
    internal val _selectedMembers = MutableStateFlow<List<ShareTarget>>(emptyList())
    val selectedMembers: StateFlow<List<ShareTarget>> = _selectedMembers.asStateFlow()
    
    /**
     * 群組頭像 URI（內部狀態）
     */
    private val _groupAvatarUri = MutableStateFlow<Uri?>(null)
    val groupAvatarUri: StateFlow<Uri?> = _groupAvatarUri.asStateFlow()
    
    /**
     * 默認群組名稱（內部狀態）
     */
    private val _defaultGroupName = MutableStateFlow("")
    val defaultGroupName: StateFlow<String> = _defaultGroupName.asStateFlow()

    /**
     * 創建自己的 ShareTarget（優先從 OpenIM SDK 取得，失敗 fallback 到緩存）
     */
    internal suspend fun createSelfShareTarget(): ShareTarget? {
        // A UID of 0 means no signed-in user is cached, so no self entry can be built;
        // setSelectedMembers then leaves the list without the user.
        val selfId = getCurrentUserId()
        if (selfId == 0L) return null

        return try {
            // The callback-based SDK call is suspended on here. Any exception, including a failed
            // callback, moves to the cache fallback below, so a non-zero UID always yields a
            // target.
            val userInfo = awaitOpenIM<UserInfo> { cb ->
                OpenIMClient.getInstance().userInfoManager.getSelfUserInfo(cb)
            }
            ShareTarget(
                id = selfId,
                name = userInfo.nickname.orEmpty().ifEmpty { "我" },
                avatar = userInfo.faceURL ?: "",
                isGroup = false,
                remarkName = "",
                selected = false,
                canDelete = false
            )
        } catch (e: Exception) {
            // The fallback reads the nickname and avatar from the local cache and uses the same
            // placeholder rules as the SDK path.
            Timber.e(e, "getSelfUserInfo failed, fallback to cache")
            ShareTarget(
                id = selfId,
                name = CacheUtils.getString("nickName").orEmpty().ifEmpty { "我" },
                avatar = CacheUtils.getString("headImage") ?: "",
                isGroup = false,
                remarkName = "",
                selected = false,
                canDelete = false
            )
        }
    }
    
    /**
     * 生成默認群組名稱
     *
     * 規則：
     * - 成員數量 < 2：清空默認名稱
     * - 否則使用自己的名稱與第一位其他成員的名稱，並顯示省略號
     */
    internal fun generateDefaultGroupName(members: List<ShareTarget>) {
        // With one member or none, the default name is cleared, not left as it was.
        if (members.size < 2) {
            _defaultGroupName.value = ""
            return
        }

        // Self is found by UID, and the other name comes from the first member whose id differs.
        // For example, [7 "Ann", 12 "Bo", 15 "Cy"] with self 7 gives "Ann、Bo...". The ellipsis is
        // added even when there are exactly two members.
        val selfId = getCurrentUserId()
        val selfName = members.firstOrNull { it.id == selfId }?.name ?: "我"
        val otherMemberName = members.firstOrNull { it.id != selfId }?.name ?: ""
        
        // 格式：「自己、其他成員...」
        _defaultGroupName.value = if (otherMemberName.length > 0) {
            "${selfName}、${otherMemberName}..."
        } else {
            // This is reached when no other member exists or the first other member's name is
            // empty.
            selfName
        }
    }
    
    /**
     * 獲取當前用戶 ID
     */
    internal fun getCurrentUserId(): Long {
        return CacheUtils.getUID()
    }

    /**
     * 發布無建群權限錯誤（錯誤碼 20738）
     */
    private fun publishPermissionDenied() {
        // Loading is stopped and errCode is set so the UI can react to the code. The error message
        // is set to an empty string, not null.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            errorMessage = "",
            errCode = 20738,
            source = ErrSource.UNKNOWN
        )
    }
    
    /**
     * 清除錯誤訊息
     */
    fun clearError() {
        // Only the message and i18nKey are cleared; errCode and source keep their last values.
        _uiState.value = _uiState.value.copy(errorMessage = null, i18nKey = null)
    }
    
    /**
     * 清除頭像
     */
    fun clearAvatar() {
        _groupAvatarUri.value = null
    }
    
    /**
     * 設置群組頭像 URI
     *
     * 當用戶選擇群組頭像時調用
     *
     * @param uri 頭像 URI
     */
    fun setGroupAvatarUri(uri: Uri?) {
        Timber.d("setGroupAvatarUri: $uri")
        // Selecting a new avatar drops the cached upload URL and bumps the version. Any upload
        // still running for the old image will then not store its URL.
        uploadImgUrl = null
        avatarVersion++
        _groupAvatarUri.value = uri
    }
    
    /**
     * 上傳群組圖大頭照
     *
     * 流程：
     * 1. 已有上傳結果時直接通知
     * 2. 將 URI 轉為本地路徑（FileUtils.copyUriToCache）
     * 3. 呼叫 SDK uploadFile → 取得 URL
     *
     * @param uri 群組頭像 URI
     */
    fun uploadHeadImg(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            val startVersion = avatarVersion
            val currentUrl = uploadImgUrl
            // If this image was already uploaded, the cached URL is emitted again and no new
            // upload is made.
            if (!currentUrl.isNullOrEmpty()) {
                _uploadAvatarEvent.emit(CreateGroupResult.Success(currentUrl))
                return@launch
            }
            // Loading state is shared with createGroup, so an upload and a creation running at
            // once both write the same isLoading flag.
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                // 1. 取得本地路徑（SDK 需要本地路徑）
                val localPath = FileUtils.copyUriToCache(VChatCore.getContext(), uri)
                    ?: throw Exception("Cannot resolve file path from URI")

                // 2. 上傳至 OpenIM 伺服器
                val response = awaitOpenIM<String> { cb ->
                    OpenIMClient.getInstance().uploadFile(
                        cb,
                        object : OnPutFileListener {},
                        PutArgs(localPath)
                    )
                }

                // 3. SDK 回傳 JSON，解析 url 欄位（無此欄位時使用原始回應）
                val url = JSONObject(response).optString("url", response)

                // The URL is emitted even if the avatar changed during the upload. It is only
                // cached when the version still matches, which keeps a stale URL from being reused
                // for the new image.
                _uiState.value = _uiState.value.copy(isLoading = false)
                _uploadAvatarEvent.emit(CreateGroupResult.Success(url))
                if (avatarVersion == startVersion) uploadImgUrl = url
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine is cancelled rather than reported as
                // an upload failure. A response that is not JSON makes JSONObject throw, and that
                // lands here as a failure.
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to upload group avatar")
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _uiState.value = _uiState.value.copy(
                    isLoading = false
                )
                // Upload errors go only to the event flow; uiState.errorMessage is left untouched.
                val errorMessage = appError.errMsg.ifEmpty { "上傳失敗" }
                _uploadAvatarEvent.emit(CreateGroupResult.Error(errorMessage, appError.errCode, appError.source))
            }
        }
    }
    
    /**
     * 建立群組
     *
     * **建群流程（OpenIM SDK）：**
     * 1. 檢查建群權限並取得 session token
     * 2. 驗證群組名稱非空
     * 3. 驗證已選擇成員
     * 4. 設置載入狀態
     * 5. 調用 groupListRepository.createGroup() 建群（不含自己）
     * 6. 建群成功後，emit `CreateGroupEvent.CreateGroupSuccessEvent` 通知 UI 層
     * 7. 建群失敗時更新 UI 錯誤狀態；錯誤碼 20738 時記錄權限拒絕
     *
     * @param groupName 群組名稱（必填）
     * @param groupInfo 群組簡介（可選，預設空字串）
     * @param groupImg 群組圖大頭照 URL（可選，預設空字串）
     * @param joinType 入群方式
     */
    fun createGroup(
        groupName: String,
        groupInfo: String = "",
        groupImg: String = "",
        joinType: Int = 0
    ) {
        // The token is captured before launching, so a later 20738 from the server is recorded
        // against the session that allowed the attempt.
        val sessionToken: GroupCreationSessionToken
        when (evaluateCreateAttempt()) {
            GroupCreationAttempt.PROCEED -> {
                // Availability can read ALLOWED while no token is available. In that case the
                // request is dropped: the user sees a denial if the state has turned DENIED, and
                // otherwise a refresh is asked for.
                val token = policyRepository.captureAllowedSessionToken()
                if (token == null) {
                    if (availability.value == GroupCreationAvailability.DENIED) {
                        publishPermissionDenied()
                    } else {
                        policyRepository.requestRefresh(GroupCreationRefreshReason.USER_ATTEMPT)
                    }
                    return
                }
                sessionToken = token
            }

            // While the state is pending, evaluateCreateAttempt has already asked for a refresh,
            // so the UI gets no error here.
            GroupCreationAttempt.BLOCK_PENDING -> return
            GroupCreationAttempt.BLOCK_DENIED -> {
                publishPermissionDenied()
                return
            }
        }

        // 驗證群組名稱
        if (groupName.isBlank()) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = "請輸入群組名稱"
            )
            return
        }
        
        // 驗證成員
        if (_selectedMembers.value.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                errorMessage = "請選擇群組成員"
            )
            return
        }
        // The name and member checks run synchronously, before launch, so a validation error never
        // sets isLoading.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            try {
                // 獲取當前用戶 ID，用於過濾掉自己
                val selfId = getCurrentUserId()

                // The user is removed from the member ids sent to the repository. For example, [7,
                // 12, 15] with self 7 becomes ["12", "15"].
                val uids = _selectedMembers.value
                    .filter { it.id != selfId }
                    .map { it.id.toString() }

                // 透過 repository 建立群組
                groupListRepository.createGroup(
                    groupName = groupName,
                    groupInfo = groupInfo,
                    groupImg = groupImg,
                    memberIds = uids
                )

                _uiState.value = _uiState.value.copy(isLoading = false)
                _createGroupEvent.emit(CreateGroupEvent.CreateGroupSuccessEvent("success"))

            } catch (e: Exception) {
                if (e is CancellationException) throw e

                Timber.e(e, "createGroup failed")

                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                // Only this code is reported to the policy repository as a server-side denial tied
                // to the captured token. Other failures leave the policy unchanged.
                if (appError.errCode == 20738) {
                    policyRepository.recordAuthoritativeDenial(sessionToken)
                }
                val errorMessage = appError.errMsg.ifEmpty { "建立群組失敗" }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = errorMessage,
                    errCode = appError.errCode,
                    source = appError.source,
                    i18nKey = GroupInviteErrorMapper.mapServiceError(appError).i18nKey
                )
            }
        }
    }

    /**
     * This also has a side effect: a PENDING state triggers a refresh request on every call.
     */
    fun evaluateCreateAttempt(): GroupCreationAttempt = when (availability.value) {
        GroupCreationAvailability.ALLOWED -> GroupCreationAttempt.PROCEED
        GroupCreationAvailability.DENIED -> GroupCreationAttempt.BLOCK_DENIED
        GroupCreationAvailability.PENDING -> {
            policyRepository.requestRefresh(GroupCreationRefreshReason.USER_ATTEMPT)
            GroupCreationAttempt.BLOCK_PENDING
        }
    }
    
    /**
     * 設置選中的成員
     */
    fun setSelectedMembers(members: List<ShareTarget>) {
        viewModelScope.launch {
            // A mutable copy is made so the user can be inserted without changing the caller's
            // list.
            val membersWithSelf = members.toMutableList()
            val selfId = getCurrentUserId()
            
            // 確保包含自己
            val hasSelf = membersWithSelf.any { it.id == selfId }
            if (!hasSelf) {
                val selfTarget = createSelfShareTarget()
                if (selfTarget != null) {
                    // The user is put first, so the chip list and the default name start with the
                    // user.
                    membersWithSelf.add(0, selfTarget)
                }
            }
            
            // 更新成員列表，自動判斷 canDelete
            val updatedMembers = updateCanDeleteStatus(membersWithSelf)
            // The list is published before the name is generated, and both use the same list with
            // updated canDelete flags.
            _selectedMembers.value = updatedMembers
            
            // 生成默認群組名稱
            generateDefaultGroupName(updatedMembers)
        }
    }
    
    /**
     * 移除成員
     */
    fun removeMember(member: ShareTarget) {
        val currentMembers = _selectedMembers.value
        val selfId = getCurrentUserId()
        
        // 不能移除自己
        if (!member.isGroup && member.id == selfId) {
            _uiState.value = _uiState.value.copy(errorMessage = "無法移除自己")
            return
        }
        
        // 確保移除後至少還有 2 個成員（包含自己）
        if (currentMembers.size <= 2) {
            _uiState.value = _uiState.value.copy(errorMessage = "群組至少需要2名成員")
            return
        }
        
        val updatedMembers = currentMembers.toMutableList()
        // Every entry with a matching id is removed, whether it is a group or a user.
        updatedMembers.removeAll { it.id == member.id }
        
        // 更新 canDelete 狀態
        val finalMembers = updateCanDeleteStatus(updatedMembers)
        _selectedMembers.value = finalMembers
    }
    
    /**
     * 更新成員的 canDelete 狀態
     * 如果成員 >2，允許刪除（自己除外）；否則不能刪除
     */
    internal fun updateCanDeleteStatus(members: List<ShareTarget>): List<ShareTarget> {
        val selfId = getCurrentUserId()
        // canDelete depends only on list size. With 3 or more members, everyone except the user is
        // deletable; with 2, nobody is.
        val canDelete = members.size > 2
        
        return members.map { target ->
            target.copy(canDelete = if (target.id == selfId) false else canDelete)
        }
    }
}



/**
 * One-time outcomes of createGroup travel through createGroupEvent. The success variant carries a
 * plain status string, and the error variant has optional code and source fields.
 */
sealed class CreateGroupEvent {
    data class CreateGroupSuccessEvent(val data: String) : CreateGroupEvent()
    data class CreateGroupErrorEvent(val message: String, val errCode: Int = 0, val source: ErrSource? = null) : CreateGroupEvent()
}

