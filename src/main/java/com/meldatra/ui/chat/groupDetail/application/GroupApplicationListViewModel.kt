/*
 * Loads a group's join applications, fills in inviter nicknames and publishes the list on a
 * replaying shared flow, while accepting or rejecting single applications reports each outcome on
 * a second, non-replaying flow. loadGroupApplications stores the group id that processApplication
 * later sends, so a load must run before decisions target the right group. A successful decision,
 * or a failure with either known error code, calls reloadAfterDecision, which restarts the load
 * and refreshes the application counts. The remaining public helpers turn a list into sectioned
 * rows or count its pending entries.
 */
package com.meldatra.ui.chat.groupDetail.application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.ApplicationStatus
import com.meldatra.core.entity.kotlin.GroupApplication
import com.meldatra.core.entity.kotlin.JoinMethod
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.mapper.GroupMapper
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch

class GroupApplicationListViewModel(
    private val groupListRepository: IGroupListRepository,
    private val ioDispatcher: CoroutineDispatcher,
    private val friendRepository: IFriendRepository
) : ViewModel() {

    private var currentGroupId: Long = 0
    private var loadJob: Job? = null

    /**
     * With replay = 1, a collector that subscribes late still gets the latest list state at once,
     * and DROP_OLDEST lets emit return without suspending.
     */
    private val _applicationsState = MutableSharedFlow<DataResult<List<GroupApplication>>>(
        replay = 1, extraBufferCapacity = 0, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val applicationsState: SharedFlow<DataResult<List<GroupApplication>>> =
        _applicationsState.asSharedFlow()

    /**
     * With no replay, a decision result reaches only collectors active when it is emitted; the
     * one-slot buffer keeps emit from suspending on a slow collector.
     */
    private val _processApplicationState = MutableSharedFlow<DataResult<Unit>>(
        replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val processApplicationState: SharedFlow<DataResult<Unit>> =
        _processApplicationState.asSharedFlow()

    /**
     * 依 joinMethod 解析邀請人暱稱，僅填入邀請加入的申請的 inviterNickname。
     */
    private suspend fun resolveInviterNicknames(applications: List<GroupApplication>): List<GroupApplication> {
        // Only invitation entries whose inviter id parses as a positive Long are looked up: "42"
        // is kept, while null, "0" and "abc" are dropped.
        val invitationIds = applications
            .filter { it.joinMethod == JoinMethod.ByInvitation.value }
            .mapNotNull { it.inviterUserId }
            .filter { it.toLongOrNull()?.let { id -> id > 0 } == true }
            .toList()
        // Skips the repository call when no entry needs a nickname.
        if (invitationIds.isEmpty()) return applications
        val nicknameMap = try {
            friendRepository.getUserNicknames(invitationIds)
        } catch (e: CancellationException) {
            // 協程取消必須向外傳播，不可當作 IM 失敗 fallback
            throw e
        } catch (_: Exception) {
            // Any other failure falls back to an empty map, so invitation entries end up with a
            // null nickname and the load still succeeds.
            emptyMap()
        }
        return applications.map { app ->
            if (app.joinMethod == JoinMethod.ByInvitation.value) {
                // Missing and blank nicknames both become null.
                val inviterNickname = app.inviterUserId?.let { nicknameMap[it] }?.takeIf { it.isNotBlank() }
                app.copy(inviterNickname = inviterNickname)
            } else {
                app
            }
        }
    }

    /**
     * Builds a PENDING header followed by the pending applications, then a RECENT header followed
     * by all others, each group keeping input order, and an empty group gets no header. Statuses
     * [pending, agreed, pending] give [PENDING, app1, app3, RECENT, app2].
     */
    fun getGroupedApplications(applications: List<GroupApplication>): List<GroupApplicationItem> {
        val items = mutableListOf<GroupApplicationItem>()

        val (pending, handled) = applications.partition { it.status == ApplicationStatus.PENDING.value }

        if (pending.isNotEmpty()) {
            items.add(GroupApplicationItem.HeaderItem(GroupApplicationHeaderType.PENDING))
            items.addAll(pending.map { GroupApplicationItem.ApplicationItem(it) })
        }

        if (handled.isNotEmpty()) {
            items.add(GroupApplicationItem.HeaderItem(GroupApplicationHeaderType.RECENT))
            items.addAll(handled.map { GroupApplicationItem.ApplicationItem(it) })
        }

        return items
    }

    fun getPendingApplicationsCount(applications: List<GroupApplication>): Int =
        applications.count { it.status == ApplicationStatus.PENDING.value }

    fun hasPendingApplications(applications: List<GroupApplication>): Boolean =
        applications.any { it.status == ApplicationStatus.PENDING.value }

    fun loadGroupApplications(groupId: Long) {
        currentGroupId = groupId
        // Cancelling and replacing loadJob under one lock means each call cancels whatever job the
        // previous call stored before storing its own.
        synchronized(this) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch(ioDispatcher) {
            // Idle replaces the replayed old value before the new result arrives.
            _applicationsState.emit(DataResult.Idle)
            try {
                val result = groupListRepository.getGroupApplicationList(groupId)
                // Keeps only entries whose groupID string equals the requested id.
                val mapped = result
                    .filter { it.groupID == groupId.toString() }
                    .map { GroupMapper.toGroupApplication(it) }
                val resolved = resolveInviterNicknames(mapped)
                // A newer load cancels this job, so stopping here keeps a stale list from being
                // published over the newer one.
                ensureActive()
                _applicationsState.emit(DataResult.SuccessResult(resolved))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Same check before emitting an error, so a cancelled load reports nothing.
                ensureActive()
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _applicationsState.emit(
                    DataResult.ErrorResult(
                        message = appError.errMsg.ifEmpty { "載入失敗" },
                        errCode = appError.errCode,
                        source = appError.source
                    )
                )
            }
        }
        }
    }

    fun processApplication(applicationId: Long, status: ApplicationStatus) {
        viewModelScope.launch(ioDispatcher) {
            _processApplicationState.emit(DataResult.Idle)
            try {
                // The group id comes from the most recent load call.
                val cmd = currentGroupId.toString()
                val uid = applicationId.toString()
                when (status) {
                    // Only AGREED and REJECTED reach the repository, each with an empty third
                    // argument.
                    ApplicationStatus.AGREED -> groupListRepository.acceptGroupApplication(cmd, uid, "")
                    ApplicationStatus.REJECTED -> groupListRepository.refuseGroupApplication(cmd, uid, "")
                    else -> { /* 其他狀態：不支援此流程 */ }
                }
                _processApplicationState.emit(DataResult.SuccessResult(Unit))
                // Success is emitted before the list and counts are reloaded.
                reloadAfterDecision()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                // 同意時若已達加群上限，改用對應的提示文案
                val isLimitReached = status == ApplicationStatus.AGREED &&
                        appError.errCode == ERR_ACCOUNT_GROUP_JOIN_LIMIT
                // Only an AGREED decision failing with the join-limit code gets the dedicated i18n
                // key; every other failure keeps the converted error.
                val uiError = if (isLimitReached) {
                    appError.copy(i18nKey = StringResources.error_group_join_limit_reached_other)
                } else {
                    appError
                }
                _processApplicationState.emit(
                    DataResult.ErrorResult(
                        message = appError.errMsg.ifEmpty { "處理失敗" },
                        errCode = appError.errCode,
                        source = appError.source,
                        uiError = uiError
                    )
                )
                // For codes 1206 or 1207 the list is reloaded even though the decision failed,
                // whatever the requested status; other errors leave the list untouched.
                if (appError.errCode == ERR_ACCOUNT_GROUP_JOIN_LIMIT ||
                    appError.errCode == ERR_GROUP_REQUEST_HANDLED
                ) {
                    reloadAfterDecision()
                }
            }
        }
    }

    /** 操作後重拉列表與角標；失敗只靜默忽略（不影響操作結果） */
    private suspend fun reloadAfterDecision() {
        // This call only launches a new job and returns, so the count refresh runs alongside the
        // reload rather than after it.
        loadGroupApplications(currentGroupId)
        try {
            groupListRepository.refreshGroupApplicationCounts()
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // 重整角標失敗不影響操作結果
        }
    }

    /**
     * Codes compared against errCode after ErrorConverter converts the exception.
     */
    private companion object {
        // 群申請已被處理
        const val ERR_GROUP_REQUEST_HANDLED = 1206
        // 加群數已達上限
        const val ERR_ACCOUNT_GROUP_JOIN_LIMIT = 1207
    }

}
