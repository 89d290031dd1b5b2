/*
 * Loads a group's details, keeps only its ordinary members (role 0), and exposes them to the
 * screen that promotes members to group admin, filtered by a search query. Each load records the
 * group ID, takes a generation from MembershipReload, clears old members in GroupMemberNames, and
 * fetches details on the IO dispatcher; success feeds setGroupInfo and the group cache.
 * GroupMemberNames owns member name resolution, and its state is copied into _regularMembers. That
 * list is combined with _searchQuery to drive both filteredMembers and searchRows. Failures and
 * stale sessions go to MembershipReload, which may call load again through its reload callback.
 */
package com.meldatra.ui.chat.groupDetail.management.addAdmin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.entity.kotlin.searchRows
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.chat.groupDetail.GroupInfoCache
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.common.memberSearch.MembershipReadiness
import com.meldatra.ui.common.memberSearch.MembershipReload
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 添加群管理员的 ViewModel
 */
class AddGroupAdminViewModel internal constructor(
    private val groupListRepository: IGroupListRepository,
    private val groupDetailDataManager: GroupInfoCache,
    private val friendCacheService: FriendCacheService,
    private val ioDispatcher: CoroutineDispatcher,
    friendRepository: IFriendRepository,
    membershipReadiness: MembershipReadiness = MembershipReadiness.none
) : ViewModel() {

    /** 成员及其展示名的解析状态。 */
    private val names = GroupMemberNames(viewModelScope, friendRepository)
    /**
     * Exposes the resolution state so the UI can tell a membership load failure from a name
     * resolution failure; retryMemberNames branches on the same flag.
     */
    val nameState: StateFlow<GroupMemberNames.State> = names.state

    /** 最近一次请求加载的群 ID。 */
    private var requestedGroupId: Long? = null
    /**
     * The reload callback re-runs load on the trusted path for the last requested group and does
     * nothing if no group was ever requested. When the wait expires, the membership is marked
     * failed and the spinner is cleared, because the load coroutine skips clearing loading after
     * handing off.
     */
    private val membershipReload = MembershipReload(
        scope = viewModelScope,
        readiness = membershipReadiness,
        reload = { requestedGroupId?.let { load(it, trustedPath = true) } },
        onWaitExpired = { names.membershipLoadFailed(); _isLoading.value = false }
    )

    /**
     * Holds the single in-flight detail fetch; each new load cancels the previous one so that only
     * the latest request can write results.
     */
    private var loadJob: Job? = null

    // 群信息数据
    private val _groupInfo = MutableStateFlow<ResponseGroupInfo?>(null)
    val groupInfo: StateFlow<ResponseGroupInfo?> = _groupInfo.asStateFlow()

    // 成员列表数据
    private val _regularMembers = MutableStateFlow<List<GroupUser>>(emptyList())
    val regularMembers: StateFlow<List<GroupUser>> = _regularMembers.asStateFlow()

    // 搜索关键字
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // 过滤后的成员列表（按搜索关键字过滤）
    private val _filteredMembers = MutableStateFlow<List<GroupUser>>(emptyList())
    val filteredMembers: StateFlow<List<GroupUser>> = _filteredMembers

    // 分组通讯录行；同 [filteredMembers] 驱动，由同一 collect 发射
    private val _searchRows = MutableStateFlow<List<GroupMemberSearchRow>>(emptyList())
    val searchRows: StateFlow<List<GroupMemberSearchRow>> = _searchRows.asStateFlow()

    // Loading状态
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Error事件 - 用于一次性UI交互,不被配置变更影响
    sealed class ErrorEvent {
        data class ShowError(val message: String, val errCode: Int, val source: ErrSource) : ErrorEvent()
    }

    /**
     * A null value means no error is pending; each load clears it and clearErrorMessage clears it
     * after the UI has shown it.
     */
    private val _errorEvent = MutableStateFlow<ErrorEvent?>(null)
    val errorEvent: StateFlow<ErrorEvent?> = _errorEvent.asStateFlow()

    init {
        // _filteredMembers/_searchRows 皆由解析态 + searchQuery 派生
        viewModelScope.launch {
            // Copies every resolved member list into _regularMembers so the filter below
            // recomputes whenever names resolve or members change.
            names.state.collect { s -> _regularMembers.value = s.members }
        }
        viewModelScope.launch {
            // A blank query passes the list through unchanged. A query such as "an" keeps only
            // members whose nameContains("an") is true.
            combine(_regularMembers, _searchQuery) { members, query ->
                if (query.isBlank()) members else members.filter { it.nameContains(query) }
            }.collect { filtered ->
                _filteredMembers.value = filtered
                // Both outputs are written from the same filtered list, so the flat list and the
                // grouped rows stay in step.
                _searchRows.value = filtered.searchRows(_searchQuery.value)
            }
        }

        // 数据不一致时重新拉取期望群的数据
        groupDetailDataManager.setListener { expectedGroupId, currentGroupId ->
            Timber.d("Data mismatch detected: expected=$expectedGroupId, current=$currentGroupId. Fetching correct data...")
            // A mismatch in the cache starts a fresh untrusted load of the expected group, which
            // cancels any load already running.
            fetchGroupInfo(expectedGroupId)
        }
        // 预热好友缓存，供成员名解析使用
        viewModelScope.launch(ioDispatcher) {
            // Warms the friend cache on the IO dispatcher without blocking init; until it is
            // filled, resolveRemark may fall back to its default.
            friendCacheService.initialize(CacheUtils.getUID())
        }
    }

    /** 加载群详情。[trustedPath] 为 true 表示由 membershipReload 自动触发。 */
    private fun load(groupId: Long, trustedPath: Boolean) {
        // Set before anything else so the reload callback, refreshAdminList and retryMemberNames
        // all target this group.
        requestedGroupId = groupId
        // The returned generation tags this attempt, so results from an older attempt are not
        // applied to MembershipReload state.
        val generation = membershipReload.beginLoad(trustedPath)
        names.beginMembershipLoad() // 清空旧成员，防失败刷新显示旧数据
        _errorEvent.value = null
        _isLoading.value = true

        // Cancelling the old job makes its ensureActive or finally see an inactive scope, so it
        // neither writes results nor clears loading.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(ioDispatcher) {
            // 会话作废时交由 membershipReload 处理，此处不复位 loading
            var handedToReload = false
            try {
                val groupInfoResponse = groupListRepository.getGroupDetail(groupId)
                ensureActive() // 取消后返回的结果不再写入
                if (groupInfoResponse.isSuccess) {
                    // Clears reload tracking only if this generation is still the current one.
                    membershipReload.resetIfCurrent(generation)
                    setGroupInfo(groupInfoResponse)
                    groupDetailDataManager.updateOrStore(groupInfoResponse, groupId)
                } else {
                    // A response without success is treated like a thrown error for membership,
                    // but no error event is shown.
                    membershipReload.markFailed(generation)
                    names.membershipLoadFailed()
                }
            } catch (e: CancellationException) {
                // 协程本身已取消时照常传播取消
                if (!isActive) throw e
                membershipReload.sessionUnavailable(generation)
                handedToReload = true
            } catch (e: Exception) {
                // SDK 调用抛异常也按失败处理
                membershipReload.markFailed(generation)
                names.membershipLoadFailed()
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _errorEvent.value = ErrorEvent.ShowError("", appError.errCode, appError.source)
                Timber.d(e, "Failed to get group info")
            } finally {
                // A superseded (cancelled) load leaves loading to the newer one.
                if (!handedToReload && isActive) {
                    _isLoading.value = false
                }
            }
        }
    }

    /**
     * 初始化群信息
     */
    fun initGroupInfo(groupId: Long) {
        // 先从内存缓存中获取（若支持）
        if (groupDetailDataManager.isCached(groupId)) {
            // Cached details are shown right away, and the network fetch below then replaces them.
            val cachedGroupInfo = groupDetailDataManager.peekGroupInfo(groupId)
            cachedGroupInfo?.let {
                setGroupInfo(it)
            }
        }

        // 然后从网络获取最新数据
        fetchGroupInfo(groupId)
    }

    /**
     * 从网络获取群信息
     */
    fun fetchGroupInfo(groupId: Long) {
        load(groupId, trustedPath = false)
    }

    /**
     * 设置群信息并加载成员列表
     */
    fun setGroupInfo(groupInfo: ResponseGroupInfo) {
        _groupInfo.value = groupInfo
        loadRegularMembers(groupInfo)
        Timber.d("Set group info: ${groupInfo.groupData?.groupName}, total members: ${groupInfo.members?.size}")
    }

    /**
     * 加载普通成员列表（排除群主和管理员）。解析编排由 [GroupMemberNames.setMembers] 持有。
     */
    private fun loadRegularMembers(groupInfo: ResponseGroupInfo) {
        // Only role 0 is kept, so any other role value is dropped. Each member's remarkName is
        // first filled from the friend cache, with "" as the fallback.
        names.setMembers(
            groupInfo.members.orEmpty()
                .filter { it.role == 0 } // role=0 表示普通成员
                .map { it.copy(remarkName = friendCacheService.resolveRemark(it.userId, "")) } // 先用缓存中的好友昵称展示
        )
    }

    /**
     * 获取当前用户在群中的角色
     */
    fun getCurrentUserRole(): Int {
        // Returns 0 when no group info is loaded or when self is missing.
        return _groupInfo.value?.self?.role ?: 0
    }

    /**
     * 搜索成员
     */
    fun searchMembers(query: String) {
        // Changing the query alone re-runs the combine; the member list is not reloaded.
        _searchQuery.value = query
        // combine 会基于最新的 _regularMembers 重新计算过滤结果
        Timber.d("Search query: $query")
    }

    /**
     * 刷新成员列表
     */
    fun refreshMembers() {
        // Rebuilds members from the loaded group info without a network call, and does nothing
        // before any info has arrived.
        _groupInfo.value?.let { loadRegularMembers(it) }
    }

    /**
     * 刷新群信息
     */
    fun refreshAdminList() {
        // Prefers the last requested ID and falls back to the ID in the loaded group data; if
        // neither exists, nothing is fetched.
        val groupId = requestedGroupId ?: _groupInfo.value?.groupData?.id
        groupId?.let { fetchGroupInfo(it) }
    }

    /**
     * 用户点重试：成员加载失败时重新拉取群详情，否则重新解析成员名。
     */
    fun retryMemberNames() {
        // A failed membership needs a full refetch, while a failed name lookup only needs
        // re-resolution of the names.
        if (nameState.value.isMembershipFailed) {
            val groupId = requestedGroupId
            if (groupId != null) {
                fetchGroupInfo(groupId)
            }
        } else {
            names.retryResolve()
        }
    }

    /**
     * 清除错误信息
     */
    fun clearErrorMessage() {
        _errorEvent.value = null
    }
}
