/*
 * Holds one group's admin list for a screen and changes member roles through the group repository.
 * A caller starts with initGroupInfo, which paints cached group info at once and then fetches
 * fresh detail on the IO dispatcher. setGroupInfo is the single point where fetched data becomes
 * state: it keeps members with a positive role, sorts them by role descending and hands them to
 * the names helper. That helper's snapshots later overwrite the admin list again, so both writers
 * must receive the same members. Loading and error flows are observed by the UI, and an error
 * stays until clearErrorMessage.
 */
package com.meldatra.ui.chat.groupDetail.management

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.chat.groupDetail.GroupInfoCache
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * friendRepository is used only to build the names helper and is not kept as a field.
 */
class GroupAdminManagementViewModel internal constructor(
    private val groupListRepository: IGroupListRepository,
    private val groupDetailDataManager: GroupInfoCache,
    private val friendCacheService: FriendCacheService,
    private val ioDispatcher: CoroutineDispatcher,
    friendRepository: IFriendRepository
) : ViewModel() {

    private val _groupData = MutableStateFlow<ResponseGroupInfo?>(null)
    val groupData: StateFlow<ResponseGroupInfo?> = _groupData.asStateFlow()

    private val _adminList = MutableStateFlow<List<GroupUser>>(emptyList())
    val adminList: StateFlow<List<GroupUser>> = _adminList.asStateFlow()

    private val names = GroupMemberNames(viewModelScope, friendRepository)

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow<AdminError?>(null)
    val errorMessage: StateFlow<AdminError?> = _errorMessage.asStateFlow()

    /**
     * Last id passed to fetchGroupInfo. refreshAdminList falls back to it when no group data has
     * arrived yet, for example after a failed first fetch.
     */
    private var requestedGroupId: Long? = null

    init {
        viewModelScope.launch {
            // Only once the helper holds a snapshot does its member list replace the admin list;
            // until then the list written by setGroupInfo stands. It is sorted again so higher
            // role values come first, as in setGroupInfo.
            names.state.collect { state ->
                if (state.hasSnapshot) {
                    _adminList.value = state.members
                        .sortedByDescending { it.role }
                }
            }
        }

        // The cache reports a mismatch between the group it holds and the one expected. Refetching
        // the expected id also resets requestedGroupId and raises the loading flag.
        groupDetailDataManager.setListener { expectedGroupId, currentGroupId ->
            Timber.d("Data mismatch detected: expected=$expectedGroupId, current=$currentGroupId. Fetching correct data...")
            fetchGroupInfo(expectedGroupId)
        }

        // Pre-load the friend cache for the current user
        viewModelScope.launch(ioDispatcher) {
            friendCacheService.initialize(CacheUtils.getUID())
        }
    }

    fun initGroupInfo(groupId: Long) {
        // Even when isCached is true, peek may return null, and then nothing shows until the fetch
        // ends. The fetch runs in every case, so cached data is only a first paint.
        if (groupDetailDataManager.isCached(groupId)) {
            groupDetailDataManager.peekGroupInfo(groupId)?.let { cached ->
                setGroupInfo(cached)
            }
        }
        fetchGroupInfo(groupId)
    }

    fun setGroupInfo(groupInfo: ResponseGroupInfo) {
        _groupData.value = groupInfo

        // Null members give an empty list.
        val admins = groupInfo.members.orEmpty()
            .filter { it.role > 0 } // 只保留群主和管理員

        // Apply local names to admins
        val namedAdmins = admins.map { admin ->
            val localName = friendCacheService.resolveRemark(admin.userId, "")
            admin.copy(remarkName = localName)
        }

        _adminList.value = namedAdmins.sortedByDescending { it.role }

        // The helper gets the unsorted list; its snapshot is sorted in the collector started in
        // init.
        names.setMembers(namedAdmins)

        Timber.d("Set group info: ${groupInfo.groupData?.groupName}, admins count: ${namedAdmins.size}")
    }

    fun fetchGroupInfo(groupId: Long) {
        // Recorded before the launch, so a later refresh can use it even if this fetch fails.
        requestedGroupId = groupId
        _isLoading.value = true

        viewModelScope.launch(ioDispatcher) {
            try {
                val result = groupListRepository.getGroupDetail(groupId)

                if (result.isSuccess) {
                    // Set on the main thread, where names takes the new admins at once; set from
                    // here, a names snapshot of the earlier admins could land after it and drop rows.
                    withContext(Dispatchers.Main) { setGroupInfo(result) }
                    // The cache is updated only after the screen state is set, and only on
                    // success.
                    groupDetailDataManager.updateOrStore(result, groupId)
                }
            } catch (e: Exception) {
                // A failure is only logged here; errorMessage is left unchanged, unlike in
                // refreshAdminList.
                Timber.d(e, "Failed to get group info")
            } finally {
                // Concurrent calls share this flag, so the first call to finish clears it while
                // others may still run.
                _isLoading.value = false
            }
        }
    }

    fun refreshAdminList() {
        viewModelScope.launch(ioDispatcher) {
            try {
                _isLoading.value = true

                // Prefers the id from loaded data, then the requested id. Returning inside try
                // still runs finally, so loading is cleared.
                val groupId = _groupData.value?.groupData?.id ?: requestedGroupId ?: return@launch

                val result = groupListRepository.getGroupDetail(groupId)

                if (result.isSuccess) {
                    withContext(Dispatchers.Main) { setGroupInfo(result) }
                } else {
                    // This path does not update the group cache.
                    _errorMessage.value = AdminError(message = "載入失敗")
                }
            } catch (error: Throwable) {
                // Rethrown so that coroutine cancellation never becomes a shown error.
                if (error is CancellationException) throw error
                Timber.e(error, "Failed to refresh admin list")
                // Every failure is mapped as an SDK error into message, code and source for the
                // UI.
                val mapped = ErrorConverter.toAppErrorFromSource(error, ErrSource.OPENIM_SDK)
                _errorMessage.value = AdminError(
                    message = mapped.errMsg,
                    errCode = mapped.errCode,
                    source = mapped.source
                )
            } finally {
                _isLoading.value = false
            }
        }
    }


    fun addAdmin(userId: Long) {
        viewModelScope.launch(ioDispatcher) {
            try {
                _isLoading.value = true

                // Needs loaded group data; requestedGroupId is not consulted here.
                val groupId = _groupData.value?.groupData?.id ?: return@launch

                // role: 60 = 管理員
                groupListRepository.setGroupMemberRole(
                    groupId = groupId,
                    userID = userId.toString(),
                    roleLevel = 60
                )

                Timber.d("Add admin success: $userId")

                // 不樂觀更新：SDK 返回成功後，重新拉取群資料作為唯一真實來源。
                // setGroupInfo 會依 member.role 過濾出管理員名單，
                // groupData 一併刷新群資訊快取。
                val refreshed = groupListRepository.getGroupDetail(groupId)
                // If this refetch fails, the role is already set, but the screen keeps the old
                // list until the next load.
                if (refreshed.isSuccess) {
                    withContext(Dispatchers.Main) { setGroupInfo(refreshed) }
                    groupDetailDataManager.updateOrStore(refreshed, groupId)
                }
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                Timber.e(error, "Failed to add admin")
                val mapped = ErrorConverter.toAppErrorFromSource(error, ErrSource.OPENIM_SDK)
                _errorMessage.value = AdminError(
                    message = mapped.errMsg,
                    errCode = mapped.errCode,
                    source = mapped.source
                )
            } finally {
                _isLoading.value = false
            }
        }
    }


    fun removeAdmin(userId: Long) {
        viewModelScope.launch(ioDispatcher) {
            try {
                _isLoading.value = true

                val groupId = _groupData.value?.groupData?.id ?: return@launch
                val target = _adminList.value.firstOrNull { it.userId == userId }
                // Uses the admin's openIMUserID when the row is found, else the decimal id string.
                val targetUserID = target?.openIMUserID ?: userId.toString()

                // role: 20 = 普通成員
                groupListRepository.setGroupMemberRole(
                    groupId = groupId,
                    userID = targetUserID,
                    roleLevel = 20
                )

                Timber.d("Remove admin success: $userId")

                // 樂觀更新：直接從 adminList 移除
                val updated = _adminList.value.filter { it.userId != userId }
                // Only the admin list and the names helper change; groupData and the cache keep
                // the old members until the next fetch. Passing the reduced list to the helper
                // keeps a later snapshot from restoring the removed row.
                _adminList.value = updated
                names.updateMembers(updated)
            } catch (error: Throwable) {
                if (error is CancellationException) throw error
                Timber.e(error, "Failed to remove admin")
                val mapped = ErrorConverter.toAppErrorFromSource(error, ErrSource.OPENIM_SDK)
                _errorMessage.value = AdminError(
                    message = mapped.errMsg,
                    errCode = mapped.errCode,
                    source = mapped.source
                )
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun getCurrentUserRole(): Int {
        // Returns 0 when no group is loaded or the response has no self entry.
        return _groupData.value?.self?.role ?: 0
    }

    fun clearErrorMessage() {
        _errorMessage.value = null
    }
}
