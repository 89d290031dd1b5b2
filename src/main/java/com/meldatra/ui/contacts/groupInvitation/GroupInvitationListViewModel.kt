/*
 * Drives a group-invitation screen with two tabs, received ("invitee") and sent ("inviter"), and
 * exposes list state through uiState and one-shot navigation or error events through groupEvent.
 * Each load sets a loading flag, then fetchAndApply fetches page 1 for the current tab and status
 * filter and merges it into the shared state under stateMutex. Accept, reject and revoke call the
 * repository and reload the current tab, and their failures go through
 * handleActionErrorWithReload. Accepting also waits for group membership and follows the page
 * lifecycle: onPageStarted must come first, and onPageStopped cancels pending waits and suppresses
 * later events from earlier accepts.
 */
package com.meldatra.ui.contacts.groupInvitation

import com.meldatra.core.config.MessageType
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.api.model.GroupInvitationDto
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class GroupInvitationListViewModel(
    private val groupInvitationRepository: IGroupInvitationRepository,
    private val groupListRepository: IGroupListRepository,
) : BaseViewModel() {

    /**
     * Starts in the loading state with no data, so every reader falls back to an empty
     * GroupInvitationListData when data is null.
     */
    private val _uiState = MutableStateFlow(UiState.loading<GroupInvitationListData>())
    val uiState: StateFlow<UiState<GroupInvitationListData>> = _uiState.asStateFlow()

    /**
     * There is no replay, and a buffer of four drops the oldest event when full, so tryEmit never
     * suspends or fails. Events sent while nobody collects are lost, not queued.
     */
    private val _groupEvent = MutableSharedFlow<GroupInvitationEvent>(
        replay = 0,
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val groupEvent: SharedFlow<GroupInvitationEvent> = _groupEvent.asSharedFlow()

    /**
     * Gates acceptInvitation: accepts are ignored before onPageStarted, and an accept in flight
     * emits nothing once this turns false.
     */
    private var pageStarted: Boolean = false

    /**
     * Incremented by each onPageStopped. An accept snapshots it at launch and emits nothing if it
     * changed: started at 3, then a stop and restart make it 4, so the old result is dropped.
     */
    private var navigationGeneration: Long = 0L

    /**
     * Invitation IDs with an accept in flight. The add call doubles as the duplicate-tap guard,
     * and the finally block removes the entry.
     */
    private val acceptingIds: MutableSet<String> = mutableSetOf()
    /**
     * IDs whose accept call succeeded. They are never removed, so the same invitation cannot be
     * accepted twice from this view model.
     */
    private val acceptedIds: MutableSet<String> = mutableSetOf()
    /**
     * Ensures at most one NavigateGroup event per invitation.
     */
    private val navigatedIds: MutableSet<String> = mutableSetOf()

    /**
     * Job of each accept that is waiting for membership, so onPageStopped can cancel it.
     */
    private val membershipWaits: MutableMap<String, Job> = mutableMapOf()

    // 保护对 _uiState 的读改写，避免并发写入互相覆盖。
    private val stateMutex = Mutex()

    // 设置当前 tab 与加载状态。
    private fun applyLoading(role: String, loadingState: LoadingState) {
        // Not under stateMutex, so the tab switch shows at once, before the fetch finishes.
        val current = _uiState.value.data ?: GroupInvitationListData()
        _uiState.value = _uiState.value.copy(
            data = current.copy(currentTab = role),
            loadingState = loadingState,
        )
    }

    /**
     * Emits one Unit for each received message whose content type is a group-invitation
     * notification; the message itself is dropped.
     */
    val realtimeRefreshSignal: Flow<Unit> = OpenIMEventHub.events
        .filterIsInstance<OpenIMEvent.Message.Received>()
        .filter { msg ->
            MessageType.isGroupInvitationNotification(msg.message.contentType)
        }
        .map { }

    // fetch 后在同一 stateMutex 区段内合并到 _uiState；markViewed=true 时对 invitee 全量列表
    // 走 refreshInviteeCacheWith + markInvitationsAsViewed。
    private suspend fun fetchAndApply(role: String, markViewed: Boolean) {
        // Read before the network call, so a filter change during the fetch does not relabel these
        // results.
        val status = currentStatus
        // Only page 1 with up to PAGE_SIZE items is requested; nothing here loads further pages.
        val result = groupInvitationRepository.list(role, status, 1, PAGE_SIZE)
        stateMutex.withLock {
            val current = _uiState.value.data ?: GroupInvitationListData()
            // An unknown role keeps the data unchanged but still sets the state to success.
            val updated = when (role) {
                "invitee" -> current.copy(receivedItems = result.items)
                "inviter" -> current.copy(sentItems = result.items)
                else -> current
            }
            _uiState.value = UiState.success(updated)
        }
        // invitee 全量列表（status==null）合入缓存，再标记已读。
        if (markViewed && role == "invitee" && status == null) {
            // Runs after the lock is released, so the list is already updated even if these cache
            // or mark-as-viewed calls fail.
            groupInvitationRepository.refreshInviteeCacheWith(result.items)
            groupInvitationRepository.markInvitationsAsViewed()
        }
    }

    // fetch + apply，异常交由 handleListError 处理。
    private fun fetchAndMerge(role: String) {
        launchSafe(
            onError = ::handleListError,
        ) {
            fetchAndApply(role, markViewed = true)
        }
    }

    /**
     * Status filter shared by both tabs. Null means the unfiltered list, which is the only case
     * where received invitations are marked viewed.
     */
    private var currentStatus: Int? = null

    fun loadInvitations(role: String) {
        applyLoading(role, LoadingState.Loading)
        fetchAndMerge(role)
    }

    fun refresh(role: String) {
        applyLoading(role, LoadingState.Refreshing)
        fetchAndMerge(role)
    }

    // 实时推送刷新入口（fetchAndApply + markViewed=true）。
    // CancellationException 必须 rethrow（suspend 内 catch 不可吞 cancel）。
    suspend fun refreshFromRealtime() {
        // Defaults to the received tab when nothing has loaded yet.
        val role = _uiState.value.data?.currentTab ?: "invitee"
        try {
            fetchAndApply(role, markViewed = true)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Other failures are only logged, and the shown list and error are left untouched.
            Timber.w(e, "GroupInvitationList: realtime refresh failed")
        }
    }

    fun applyFilter(status: Int?) {
        // Set before reloading so that fetchAndApply uses the new filter; the current tab is kept.
        currentStatus = status
        val role = _uiState.value.data?.currentTab ?: "invitee"
        loadInvitations(role)
    }

    // 将邀请标记为已读。
    fun markInviteeAsViewed(): Job = launchSafe {
        groupInvitationRepository.markInvitationsAsViewed()
    }

    fun onPageStarted() {
        pageStarted = true
    }

    fun onPageStopped() {
        pageStarted = false
        // Invalidates every accept launched before this stop, even if the page starts again.
        navigationGeneration++
        membershipWaits.values.toList().forEach { it.cancel() }
        membershipWaits.clear()
    }

    fun acceptInvitation(
        invitationID: String,
        dto: GroupInvitationDto,
    ) {
        // Returns when the page is not started, the invitation was already accepted, or an accept
        // for it is still running; otherwise add claims the ID.
        if (!pageStarted || invitationID in acceptedIds || !acceptingIds.add(invitationID)) {
            return
        }
        val generation = navigationGeneration
        launchSafe(onError = ::handleActionErrorWithReload) {
            try {
                val result = groupInvitationRepository.accept(invitationID)
                acceptedIds.add(invitationID)
                // The reload runs as its own launch, so the tab refreshes even if the rest of this
                // accept is skipped.
                loadInvitations(_uiState.value.data?.currentTab ?: "invitee")

                if (!pageStarted || generation != navigationGeneration) {
                    return@launchSafe
                }
                // When admin approval is pending there is no membership to wait for, so Cancel is
                // sent instead.
                if (result.awaitingAdminApproval) {
                    _groupEvent.tryEmit(GroupInvitationEvent.Cancel)
                    return@launchSafe
                }

                // Registered before the suspending wait so that onPageStopped can cancel it.
                membershipWaits[invitationID] = coroutineContext.job
                val joined = try {
                    groupListRepository.awaitJoinedGroup(dto.groupID)
                } catch (e: CancellationException) {
                    throw e
                } catch (exception: Exception) {
                    Timber.w(exception, "GroupInvitationList: accepted, membership sync pending")
                    false
                }
                // Stops here if the job was cancelled during the wait, even when awaitJoinedGroup
                // returned normally.
                coroutineContext.ensureActive()

                // Checked again because the page may have stopped during the wait.
                if (!pageStarted || generation != navigationGeneration) {
                    return@launchSafe
                }
                if (joined) {
                    if (navigatedIds.add(invitationID)) {
                        _groupEvent.tryEmit(GroupInvitationEvent.NavigateGroup(dto.groupID))
                    }
                } else {
                    _groupEvent.tryEmit(GroupInvitationEvent.Idle)
                }
            } finally {
                // Runs on success, failure and cancellation, so a failed accept can be retried.
                acceptingIds.remove(invitationID)
                membershipWaits.remove(invitationID)
            }
        }
    }

    fun rejectInvitation(invitationID: String) {
        launchSafe(onError = ::handleActionErrorWithReload) {
            groupInvitationRepository.reject(invitationID)
            loadInvitations(_uiState.value.data?.currentTab ?: "invitee")
        }
    }

    fun revokeInvitation(invitationID: String) {
        launchSafe(onError = ::handleActionErrorWithReload) {
            groupInvitationRepository.revoke(invitationID)
            loadInvitations(_uiState.value.data?.currentTab ?: "invitee")
        }
    }

    // 错误码 20732 时重拉列表；其他错误以 ActionError 事件发出。
    private fun handleActionErrorWithReload(throwable: Throwable) {
        val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
        // For this code, the current tab is reloaded instead of reporting an error.
        if (error.errCode == 20732) {
            val role = _uiState.value.data?.currentTab ?: "invitee"
            loadInvitations(role)
        } else {
            // Sent from a new coroutine because emit is a suspend function and this handler is
            // not.
            launchSafe {
                _groupEvent.emit(
                    GroupInvitationEvent.ActionError(error.errCode, error.errMsg, error.source),
                )
            }
        }
    }

    // 列表加载错误：loadingState 置为 Idle，并设置 error。
    private fun handleListError(throwable: Throwable) {
        val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
        // Keeps the last loaded data, so the list stays visible alongside the error.
        _uiState.value = _uiState.value.copy(loadingState = LoadingState.Idle, error = error)
    }

    companion object {
        private const val PAGE_SIZE = 100
    }
}
