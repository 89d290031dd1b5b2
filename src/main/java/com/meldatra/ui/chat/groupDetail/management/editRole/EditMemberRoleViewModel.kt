/*
 * Drives a screen for changing one group member's role: the caller supplies the target member and
 * the viewer's role, and from these it derives and exposes a set of allowed actions. Role changes
 * and ownership transfer run on the injected dispatcher. They call the group repository with the
 * group id and OpenIM user id taken from the stored member. Results come back through StateFlows:
 * a loading flag around each call, a string resource id on success, or an ErrorEvent converted
 * from the exception. setMemberInfo must come first, because every action reads the stored member.
 * On creation it also starts initialising the friend cache for the current user, which
 * getMemberName uses to resolve a remark.
 */
package com.meldatra.ui.chat.groupDetail.management.editRole

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.mapper.GroupMapper
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class EditMemberRoleViewModel(
    private val groupListRepository: IGroupListRepository,
    private val friendCacheService: FriendCacheService,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    private val _memberInfo = MutableStateFlow<GroupUser?>(null)
    val memberInfo: StateFlow<GroupUser?> = _memberInfo.asStateFlow()

    /**
     * Role value of the viewing user; it stays 0 until setMemberInfo supplies one, and 0 matches
     * no branch in calculateAvailableActions.
     */
    private val _currentUserRole = MutableStateFlow<Int>(0)
    val currentUserRole: StateFlow<Int> = _currentUserRole.asStateFlow()

    private val _availableActions = MutableStateFlow<Set<MemberAction>>(emptySet())
    val availableActions: StateFlow<Set<MemberAction>> = _availableActions.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorEvent = MutableStateFlow<ErrorEvent?>(null)
    val errorEvent: StateFlow<ErrorEvent?> = _errorEvent.asStateFlow()

    /**
     * Holds the string resource id of the last success message; 0 means none yet. As a StateFlow
     * it conflates equal values, so two successful admin promotions in a row notify collectors
     * only once.
     */
    private val _operationSuccess = MutableStateFlow<Int>(0)
    val operationSuccess = _operationSuccess.asStateFlow()

    init {
        // 初始化時刷新好友緩存
        viewModelScope.launch(ioDispatcher) {
            val currentUID = CacheUtils.getUID()
            friendCacheService.initialize(currentUID)
        }
    }

    // 設置成員資訊
    fun setMemberInfo(member: GroupUser, currentUserRole: Int) {
        // The member is stored first because changeUserRole and transferOwnership read groupId and
        // openIMUserID from it.
        _memberInfo.value = member
        _currentUserRole.value = currentUserRole
        calculateAvailableActions(member, currentUserRole)
        Timber.d("Set member info: ${member.userNickName}, role: ${member.role}, current user role: $currentUserRole")
    }

    // 計算可執行動作
    private fun calculateAvailableActions(member: GroupUser, currentUserRole: Int) {
        // Unlisted pairs yield an empty set: for example viewer role 9 against member role 10, or
        // any viewer role other than 10 or 9.
        val actions = mutableSetOf<MemberAction>()

        when (currentUserRole) {
            // OWNER 權限 (10)
            10 -> {
                when (member.role) {
                    9 -> { // 對 ADMIN
                        actions.add(MemberAction.SET_MEMBER)
                        actions.add(MemberAction.TRANSFER_OWNER)
                    }
                    0 -> { // 對 MEMBER
                        actions.add(MemberAction.SET_ADMIN)
                        actions.add(MemberAction.TRANSFER_OWNER)
                    }
                }
            }
            // ADMIN 權限 (9)
            9 -> {
                when (member.role) {
                    0 -> { // 對 MEMBER
                        actions.add(MemberAction.SET_ADMIN)
                    }
                    9 -> { // 對 ADMIN
                        actions.add(MemberAction.SET_MEMBER)
                    }
                }
            }
        }

        // The new set replaces the old one entirely, so calling setMemberInfo for another member
        // drops stale actions.
        _availableActions.value = actions
        Timber.d("Available actions: $actions")
    }

    // 設為管理員
    fun setAsAdmin(userId: Long) = changeUserRole(userId, 9, "設為管理員")

    // 設為普通成員
    fun setAsMember(userId: Long) = changeUserRole(userId, 0, "設為普通成員")

    // 改變用戶角色
    private fun changeUserRole(
        userId: Long,
        role: Int,
        actionName: String
    ) {
        viewModelScope.launch(ioDispatcher) {
            try {
                _isLoading.value = true
                // Clearing first means a repeated identical failure goes from null to ShowError
                // and is emitted again rather than conflated.
                _errorEvent.value = null

                // 從當前成員資訊中獲取群組ID
                val groupId = _memberInfo.value?.groupId ?: 0L
                // The app role value is mapped to an OpenIM role level before the call; with no
                // stored member the group id falls back to 0 and the user id string is built from
                // userId.
                val roleLevel = GroupMapper.vchatRoleToOpenIMRoleLevel(role)
                val openIMUserID = _memberInfo.value?.openIMUserID ?: userId.toString()
                groupListRepository.setGroupMemberRole(
                    groupId,
                    openIMUserID,
                    roleLevel
                )

                // Only role 9 selects the admin message; every other role, including 0, reports
                // the member message.
                val successMessage = if (role == 9) StringResources.set_admin_success else StringResources.set_member_success
                _operationSuccess.value = successMessage
                Timber.d("$actionName success for user: $userId")

            } catch (e: Exception) {
                // 檢查是否是 CancellationException，如果是則重新拋出
                if (e is CancellationException) {
                    // Rethrowing lets coroutine cancellation, such as viewModelScope being
                    // cleared, propagate instead of surfacing as a UI error.
                    throw e
                }
                Timber.e(e, "Failed to $actionName")
                // The source is fixed to the OpenIM SDK, whatever the exception's origin.
                val uiError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _errorEvent.value = ErrorEvent.ShowError(uiError.errMsg, uiError.errCode, uiError.source)
            } finally {
                // Runs on success, failure and cancellation alike, so the loading flag is reset
                // after each call.
                _isLoading.value = false
            }
        }
    }

    // 轉讓群主
    fun transferOwnership(userId: Long) {
        viewModelScope.launch(ioDispatcher) {
            try {
                _isLoading.value = true
                // 從當前成員資訊中獲取群組ID
                val groupId = _memberInfo.value?.groupId ?: -1L
                // Without a stored member the group id defaults to -1 here, and the user id string
                // comes from userId.
                val openIMUserID = _memberInfo.value?.openIMUserID ?: userId.toString()

                groupListRepository.transferGroupOwner(
                    groupId,
                    openIMUserID
                )

                // 設置運營成功事件
                _operationSuccess.value = StringResources.set_owner_success
                Timber.d("Transfer ownership success for user: $userId")

            } catch (e: Exception) {
                // 檢查是否是 CancellationException，如果是則重新拋出
                if (e is CancellationException) {
                    throw e
                }
                Timber.e(e, "Failed to transfer ownership")
                val uiError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _errorEvent.value = ErrorEvent.ShowError(uiError.errMsg, uiError.errCode, uiError.source)
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun clearErrorMessage() {
        // Resetting to null lets the UI acknowledge an error and lets an identical later error be
        // emitted again.
        _errorEvent.value = null
    }

    fun getMemberName(): String {
        // With no stored member this resolves user id 0 with a null display name.
        return friendCacheService.resolveRemark(memberInfo.value?.userId ?: 0L, memberInfo.value?.displayName)
    }
    /**
     * Only one subtype exists; it carries the converted message, code and source.
     */
    sealed class ErrorEvent {
        data class ShowError(val message: String, val errCode: Int, val source: ErrSource) : ErrorEvent()
    }

}
