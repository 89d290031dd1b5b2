/*
 * Backs the groups screen. It loads the user's full group list from the repository, keeps it
 * unchanged, and publishes only the part that the chosen filter keeps. Each group goes into
 * "created by me" or "joined" by comparing its creatorId with the current user id. Two collectors
 * started in init re-filter whenever login becomes ready or the filter type changes. loadGroups
 * drives the refresh flag and error event around the repository flow.
 */
package com.meldatra.ui.contacts.groups

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

class GroupsViewModel(
    private val groupListRepository: IGroupListRepository,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * applyFilter compares every creatorId with this value, and it stays 0 when the id cannot be
     * read.
     */
    private var currentUserId: Long = 0L

    /**
     * Holds the running repository collection so that a new load can cancel it first.
     */
    private var loadJob: Job? = null

    // 原始群组数据（完整列表）
    private val _originalGroupList = MutableStateFlow<List<Group>>(emptyList())

    // 当前显示的群组列表（经过筛选的）
    private val _groupList = MutableStateFlow<List<Group>>(emptyList())
    val groupList: StateFlow<List<Group>> = _groupList.asStateFlow()

    // 当前筛选类型
    private val _currentFilterType = MutableStateFlow(GroupFilterType.MY_CREATED)
    val currentFilterType: StateFlow<GroupFilterType> = _currentFilterType.asStateFlow()

    // 刷新状态
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    // 错误事件
    private val _errorEvent = MutableStateFlow<ErrorEvent?>(null)
    val errorEvent: StateFlow<ErrorEvent?> = _errorEvent.asStateFlow()

    init {
        // Read at once so that filtering works before any login signal, and read again below
        // because the id can change after login.
        getCurrentUserId()
        // 监听登录状态变化
        viewModelScope.launch {
            VChatCore.openIMClientManager.loginReady.collect { ready ->
                if (ready) {
                    getCurrentUserId()
                    // 登录成功后重新应用筛选
                    applyFilter(_currentFilterType.value)
                }
            }
        }

        // 监听筛选类型变化，重新应用筛选
        viewModelScope.launch {
            // A StateFlow hands its current value to a new collector, so this runs once at start,
            // on the still-empty list. Assigning the same filter type again is not re-emitted, so
            // it does not re-filter.
            _currentFilterType.collect { filterType ->
                applyFilter(filterType)
            }
        }
    }

    /**
     * 应用筛选逻辑
     */
    private fun applyFilter(filterType: GroupFilterType) {
        val originalList = _originalGroupList.value
        // The two cases split the list with no overlap: for user 7 and creators 7, 3 and 7,
        // MY_CREATED shows two groups and MY_JOINED shows one.
        val filteredList = when (filterType) {
            GroupFilterType.MY_CREATED -> {
                originalList.filter { group ->
                    group.creatorId == currentUserId
                }
            }
            GroupFilterType.MY_JOINED -> {
                originalList.filter { group ->
                    group.creatorId != currentUserId
                }
            }
        }
        _groupList.value = filteredList
        Timber.d("applyFilter: $filterType, original size: ${originalList.size}, filtered size: ${filteredList.size}")
    }

    private fun getCurrentUserId() {
        try {
            // ✅ 使用 OpenIM SDK 获取用户 ID
            currentUserId = VChatCore.openIMClientManager.currentUserID.toLong()
            Timber.d("getCurrentUserId (OpenIM): $currentUserId")
        } catch (e: Exception) {
            Timber.e(e, "Error getting current user ID")
            currentUserId = 0L
        }
    }

    fun loadGroups() {
        Timber.d("loadGroups")
        // A call made while a load is still running is ignored rather than restarting it.
        if (_isRefreshing.value) {
            return
        }

        _isRefreshing.value = true
        _errorEvent.value = null

        // 强制刷新
        loadJob?.cancel()
        // Each emission replaces the whole original list and then re-filters it with the current
        // type.
        loadJob = groupListRepository.getMyGroupList(forceRefresh = true)
            .onEach { entities ->
                // ✅ 将 MyGroupListCacheEntity 转换为 Group
                val groups = entities.map { entity ->
                    entity.toGroup()
                }
                // 保存到原始数据源
                _originalGroupList.value = groups
                // 应用当前筛选
                applyFilter(_currentFilterType.value)
                // The flag clears on the first emission, so later emissions from the same flow
                // still update the list, but a new loadGroups call can now cancel this one and
                // start again.
                _isRefreshing.value = false
            }
            .catch { e ->
                if (e is CancellationException) throw e
                // Cancellation is rethrown above; only real failures reach this point and are
                // turned into an error event.
                Timber.e(e, "loadGroups error")
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _errorEvent.value = ErrorEvent.ShowError(
                    message = appError.errMsg,
                    errCode = appError.errCode,
                    source = appError.source
                )
                // onCompletion below does not reset the flag on cancellation, because cancellation
                // only happens when a newer load has already set it to true.
                _isRefreshing.value = false
            }
            .onCompletion { cause ->
                if (cause !is CancellationException) _isRefreshing.value = false
            }
            .launchIn(viewModelScope)
    }

    /**
     * 刷新群组列表
     */
    fun refreshGroupList() {
        // Behaves exactly like loadGroups, including being ignored while a load is running.
        loadGroups()
    }

    /**
     * 设置筛选类型
     */
    fun setFilterType(filterType: GroupFilterType) {
        Timber.d("setFilterType: $filterType")
        // The collector started in init reacts to this change and re-filters.
        _currentFilterType.value = filterType
    }

    /**
     * The error is held as state: it is reset to null at the start of each load and otherwise
     * stays until the next one.
     */
    sealed class ErrorEvent {
        data class ShowError(
            val message: String,
            val errCode: Int,
            val source: ErrSource
        ) : ErrorEvent()
    }
}
