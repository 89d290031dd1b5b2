/*
 * Backs a group settings screen: it holds the loaded group and the state for slow mode, new-member
 * cooldown and the add-friend switch in StateFlows, and sends each change to a repository.
 * fetchGroupInfo binds the screen to one group id (slowGroupId); switching ids resets all
 * per-group state, then it starts a policy read and a forced refresh, and snapshots come back
 * through setGroupInfo. Each async result is checked against a generation counter, a (user id,
 * session epoch) snapshot and the bound group id, and stale results are dropped. While a slow-mode
 * or cooldown submit runs, a submitting flag keeps the shown value in place and holds back
 * refreshes until the submit ends. Results reach the UI as one-shot ApiMessage events.
 */
package com.meldatra.ui.chat.groupDetail.management

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.core.entity.kotlin.GroupMemberFriendPermission
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IGroupMemberFriendPolicyRepository
import com.meldatra.core.repository.contract.IGroupSlowModePolicyRepository
import com.meldatra.core.repository.contract.INewMemberCooldownRepository
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.chat.groupDetail.GroupInfoCache
import com.meldatra.ui.chat.groupDetail.GroupInfoRefresh
import com.meldatra.ui.chat.groupDetail.management.cooldown.applyNewMemberCooldown
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import timber.log.Timber

/**
 * ViewModel cho Group Management Screen.
 *
 * Quản lý các cài đặt của nhóm:
 * - Bật/tắt "Chặn thêm bạn"
 * - Bật/tắt "Tắt tiếng tất cả"
 */
class GroupManagementViewModel internal constructor(
    private val groupListRepository: IGroupListRepository,
    private val groupDetailDataManager: GroupInfoCache,
    private val ioDispatcher: CoroutineDispatcher,
    private val groupMemberFriendPolicy: IGroupMemberFriendPolicyRepository,
    private val slowModePolicy: IGroupSlowModePolicyRepository,
    private val cooldownRepository: INewMemberCooldownRepository? = null,
) : ViewModel() {
    /**
     * confirmedLimit is the limit the last group snapshot reported, and displayedLimit is what the
     * screen shows; the two differ only while a submit is in flight.
     */
    data class SlowModeUi(
        val visible: Boolean = false,
        val options: com.meldatra.core.repository.contract.GroupSlowModeOptions? = null,
        val confirmedLimit: Int? = null,
        val displayedLimit: Int? = null,
        val busy: Boolean = false,
        val needsRefresh: Boolean = false,
    ) {
        /**
         * A confirmed limit outside the loaded options blocks submits; for example, confirmed 30
         * with allowedLimits [10, 60] gives false even when idle.
         */
        val canSubmit: Boolean
            get() = visible && options != null &&
                (confirmedLimit == null || options.allowedLimits.contains(confirmedLimit)) &&
                !busy && !needsRefresh
        /**
         * A null displayed limit counts as 0, so this is true only when options are loaded and a
         * positive limit is shown.
         */
        val hasActiveLimit: Boolean
            get() = options != null && (displayedLimit ?: 0) > 0
    }

    /**
     * seconds mirrors the server value, while displayedOn is the switch position and may run ahead
     * of it during a toggle.
     */
    data class CooldownUi(
        val visible: Boolean = false,
        val seconds: Int = 0,
        val displayedOn: Boolean = false,
        val advanced: Boolean = false,
        val exemptCount: Int = 0,
        val busy: Boolean = false,
    ) {
        /**
         * All four must hold; for example, seconds 86400 with advanced false gives false.
         */
        val isCooldownActive: Boolean get() = visible && displayedOn && seconds > 0 && advanced
    }

    internal val _cooldown = MutableStateFlow(CooldownUi())
    val cooldown: StateFlow<CooldownUi> = _cooldown.asStateFlow()

    internal val _slowMode = MutableStateFlow(SlowModeUi())
    val slowMode: StateFlow<SlowModeUi> = _slowMode.asStateFlow()

    /**
     * cooldownJob is the in-flight toggle, and cooldownPlatformJob is the platform-flag read for
     * the bound group.
     */
    private var cooldownJob: Job? = null
    private var cooldownPlatformJob: Job? = null
    internal var cooldownCanManage = false
    internal var cooldownPlatformEnabled = false
    /**
     * Each toggle and each reset increments this, so older jobs fail isCurrentCooldownRequest and
     * leave state alone.
     */
    private var cooldownGeneration = 0L
    /**
     * While true, updateCooldownSnapshot keeps displayedOn and toggleCooldown refuses new
     * requests.
     */
    private var submittingCooldown = false

    internal var slowJob: Job? = null
    /**
     * Incremented by refreshSlowPolicy, updateSlowMode and group switches, which makes any earlier
     * slow-mode job stale.
     */
    internal var slowGeneration = 0L
    internal var groupChanges: Job? = null
    /**
     * The bound group id; cooldown checks use it too, and 0 means no group is bound yet, which
     * submits reject through takeIf.
     */
    internal var slowGroupId = 0L
    internal var submittingSlowMode = false
    /**
     * Set when a refresh is asked for during a submit; the submit's finally block clears it and
     * calls fetchGroupInfo.
     */
    internal var refreshAfterSubmit = false
    /**
     * The last positive limit seen inside the allowed options; toggleSlowMode reuses it when
     * switching back on.
     */
    internal var rememberedLimit: Int? = null

    // Group data
    internal val _groupData = MutableStateFlow<Group?>(null)
    val groupData: StateFlow<Group?> = _groupData.asStateFlow()

    data class ForbidAddFriendUi(
        val checked: Boolean,
        val enabled: Boolean,
        val showLockHint: Boolean,
    )

    /**
     * An addFriend value matching no enum entry, or no group at all, yields null; Eagerly keeps
     * this computed even with no collector.
     */
    val forbidAddFriendUi: StateFlow<ForbidAddFriendUi?> = combine(
        _groupData,
        groupMemberFriendPolicy.locked,
    ) { group, locked ->
        val permission = group?.let { g -> GroupMemberFriendPermission.entries.firstOrNull { it.sdkValue == g.addFriend } } ?: return@combine null
        ForbidAddFriendUi(
            checked = permission == GroupMemberFriendPermission.NOT_ALLOWED,
            enabled = !locked,
            showLockHint = locked,
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Loading state
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Pull-to-refresh driver bound to [viewModelScope].
     */
    private val groupRefresh: GroupInfoRefresh by lazy {
        // Built on first access, from fetchGroupInfo or isRefreshing; refresh errors carry an
        // empty message and only the code and source.
        GroupInfoRefresh(
            scope = viewModelScope,
            repository = groupListRepository,
            onSuccess = GroupInfoHandler(this),
            onError = { _apiMessage.emit(ApiMessage.Error("", it.errCode, it.source)) },
            onSessionUnavailable = { _isLoading.value = false },
        )
    }

    /** True while a pull-to-refresh is in flight. */
    val isRefreshing: StateFlow<Boolean> get() = groupRefresh.loading

    // API messages
    sealed class ApiMessage {
        data class Success(val message: String = "") : ApiMessage()
        data class Error(val message: String, val errCode: Int, val source: ErrSource) : ApiMessage()
        /** Emitted when the slow-mode policy changed before a submit. */
        object SlowModeApplied : ApiMessage()
        /** Emitted after a failed cooldown toggle has been rolled back. */
        object Completed : ApiMessage()
    }

    /**
     * No replay and no buffer: with no collector an emit is dropped, and with collectors emit
     * suspends until they take it.
     */
    internal val _apiMessage = MutableSharedFlow<ApiMessage>()
    val apiMessage: SharedFlow<ApiMessage> = _apiMessage.asSharedFlow()

    init {
        viewModelScope.launch {
            VChatCore.openIMClientManager
                .sessionEpoch
                .drop(1)
                // A new session epoch invalidates every in-flight job via the generation counters
                // and clears all per-group state, so results from the previous user are never applied.
                .collect(SlowModeResetCollector(this@GroupManagementViewModel))
        }

        // Register listener for data mismatch (e.g., wrong group_id)
        groupDetailDataManager.setListener { expectedGroupId, wrongGroupId ->
            Timber.d("Data mismatch detected: expected=$expectedGroupId, current=$wrongGroupId. Fetching correct data...")
            // Re-binding goes through fetchGroupInfo, so a different expected id also resets
            // per-group state.
            fetchGroupInfo(expectedGroupId)
        }
    }

    private fun loadCooldownPlatformState(groupId: Long) {
        // With no cooldown repository the platform flag stays false, so the cooldown row is never
        // visible.
        val repository = cooldownRepository ?: return
        val session = currentSessionSnapshot()
        cooldownPlatformJob?.cancel()
        cooldownPlatformJob = viewModelScope.launch {
            runCatching { repository.isPlatformEnabled() }
                .onSuccess {
                    // The result is applied only if the same group and session are still bound.
                    // With no cached info, the fallback has no self entry, so cooldownCanManage
                    // comes out false.
                    if (slowGroupId == groupId && session == currentSessionSnapshot()) {
                        cooldownPlatformEnabled = it
                        updateCooldownSnapshot(
                            groupDetailDataManager.peekGroupInfo(groupId)
                                ?: ResponseGroupInfo().apply { groupData = _groupData.value },
                        )
                    }
                }
                .onFailure {
                    if (slowGroupId == groupId && session == currentSessionSnapshot()) {
                        Timber.w(it, "Cannot load new-member cooldown bootstrap")
                    }
                }
        }
    }

    /** Pulls the authoritative bounded policy; every submit is preceded by a fresh read. */
    private fun refreshSlowPolicy() {
        // During a submit the refresh is only recorded; updateSlowMode's finally block runs it
        // through fetchGroupInfo.
        if (submittingSlowMode) {
            refreshAfterSubmit = true
            return
        }
        val generation = ++slowGeneration
        val session = currentSessionSnapshot()
        slowJob?.cancel()
        // busy makes canSubmit false and stops group-change events from re-applying a snapshot
        // until the load settles.
        _slowMode.value = _slowMode.value.copy(busy = true, needsRefresh = false)
        slowJob = viewModelScope.launch {
            try {
                val options = slowModePolicy.load()
                if (generation != slowGeneration || session != currentSessionSnapshot()) return@launch
                val current = _slowMode.value
                // For example, confirmed 30 with the loaded allowedLimits lacking 30 sets
                // needsRefresh, which blocks submits until a later load or snapshot clears it.
                val invalid = options != null &&
                    current.confirmedLimit != null &&
                    current.confirmedLimit > 0 &&
                    !options.allowedLimits.contains(current.confirmedLimit)
                _slowMode.value = current.copy(options = options, busy = false, needsRefresh = invalid)
            } catch (error: Exception) {
                // A cancelled job, such as one superseded by a newer refresh, rethrows instead of
                // reporting an error.
                if (error is CancellationException) throw error
                if (generation != slowGeneration || session != currentSessionSnapshot()) return@launch
                // Dropping options keeps canSubmit false until a later load succeeds.
                _slowMode.value = _slowMode.value.copy(options = null, busy = false, needsRefresh = true)
                val converted = ErrorConverter.toAppErrorFromSource(error, ErrSource.CHAT_PORTAL)
                _apiMessage.emit(ApiMessage.Error("", converted.errCode, converted.source))
            }
        }
    }

    internal fun resetCooldown() {
        // Incrementing first means a running toggle's finally block sees itself as stale, so the
        // flags are cleared here instead.
        cooldownGeneration += 1
        cooldownJob?.cancel()
        cooldownPlatformJob?.cancel()
        cooldownPlatformEnabled = false
        cooldownCanManage = false
        submittingCooldown = false
        _cooldown.value = CooldownUi()
    }

    /**
     * A change of either the user id or the epoch marks any work started earlier as stale.
     */
    internal fun currentSessionSnapshot(): Pair<String?, Long> {
        val core = VChatCore.openIMClientManager
        return core.currentUserID to core.sessionEpoch.value
    }

    private fun isCurrentCooldownRequest(
        generation: Long,
        session: Pair<String?, Long>,
        groupId: Long,
    ): Boolean = generation == cooldownGeneration &&
        session == currentSessionSnapshot() &&
        groupId == slowGroupId

    private fun isCurrentSlowRequest(
        generation: Long,
        session: Pair<String?, Long>,
        groupId: Long,
    ): Boolean = generation == slowGeneration &&
        session == currentSessionSnapshot() &&
        groupId == slowGroupId

    /**
     * visible needs both the platform flag and a managing role; exemptCount is 0 when members is
     * null.
     */
    private fun updateCooldownSnapshot(info: ResponseGroupInfo) {
        val role = info.self?.role
        // Role codes that may manage group settings
        cooldownCanManage = info.groupData != null && (role == 10 || role == 9)
        val seconds = info.groupData?.newMemberCooldownSeconds ?: 0
        val current = _cooldown.value
        _cooldown.value = current.copy(
            visible = cooldownPlatformEnabled && cooldownCanManage,
            seconds = seconds,
            displayedOn = if (submittingCooldown) current.displayedOn else seconds > 0,
            advanced = info.groupData?.advancedCooldownEnabled == true,
            exemptCount = info.members.orEmpty().count { it.newMemberCooldownExempt },
        )
    }

    private fun updateSlowSnapshot(info: ResponseGroupInfo) {
        val role = info.self?.role
        // The same role rule as the cooldown row decides whether the slow-mode row is shown.
        val canManage = info.groupData != null && (role == 10 || role == 9)
        val confirmed = info.groupData?.slowModeLimit
        val current = _slowMode.value.options
        val invalid = confirmed != null && confirmed > 0 &&
            current != null &&
            !current.allowedLimits.contains(confirmed)
        // A submit keeps the requested limit on screen; otherwise the server value is shown.
        val displayed = if (submittingSlowMode) {
            _slowMode.value.displayedLimit
        } else {
            confirmed
        }
        _slowMode.value = _slowMode.value.copy(
            visible = canManage,
            confirmedLimit = confirmed,
            displayedLimit = displayed,
            needsRefresh = invalid,
        )
        // Only a positive limit found in loaded options is remembered, so 0 or an unknown limit
        // never overwrites it.
        if (confirmed != null && confirmed > 0 && current?.allowedLimits?.contains(confirmed) == true) {
            rememberedLimit = confirmed
        }
    }

    /** Binds the screen to [groupId] and refreshes its settings. */
    fun fetchGroupInfo(groupId: Long) {
        // A refresh of the same group during a submit is deferred rather than racing the submit's
        // readback.
        if (submittingSlowMode && slowGroupId == groupId) {
            refreshAfterSubmit = true
            return
        }
        // On a group switch, old jobs and state are cleared before the new group's cooldown flag
        // and change stream start.
        if (slowGroupId != groupId) {
            slowGeneration += 1
            slowJob?.cancel()
            submittingSlowMode = false
            refreshAfterSubmit = false
            slowGroupId = groupId
            rememberedLimit = null
            _slowMode.value = SlowModeUi()
            resetCooldown()
            loadCooldownPlatformState(groupId)
            groupChanges?.cancel()
            groupChanges = viewModelScope.launch {
                groupListRepository.observeGroupSettingsChanges(groupId)
                    .onEach {
                        groupMemberFriendPolicy.requestRefresh()
                    }
                    .collectLatest {
                        // Changes arriving while either feature is busy are skipped, not queued;
                        // otherwise the cached snapshot is applied, or a fetch of the same id
                        // runs, which skips the reset branch.
                        if (!_slowMode.value.busy && !_cooldown.value.busy) {
                            groupDetailDataManager.peekGroupInfo(groupId)?.let {
                                setGroupInfo(it, groupId)
                            } ?: fetchGroupInfo(groupId)
                        }
                    }
            }
        }
        // These run on every call, including repeat calls for the already bound group.
        refreshSlowPolicy()
        groupMemberFriendPolicy.requestRefresh()
        groupRefresh.refresh(groupId, force = true)
    }

    /**
     * Shows cached group data at once, then fetches so fresh data replaces it.
     */
    fun initGroupInfo(groupId: Long) {
        // Load data from cache if available
        if (groupDetailDataManager.isCached(groupId)) {
            val cachedInfo = groupDetailDataManager.peekGroupInfo(groupId)
            _groupData.value = cachedInfo?.groupData
        }

        // Fetch from API to ensure fresh data
        fetchGroupInfo(groupId)
    }

    /** Applies a group snapshot to the UI state and the cache. */
    fun setGroupInfo(groupInfo: ResponseGroupInfo, groupId: Long) {
        // groupData is set before the snapshots, and updateSlowSnapshot reads the options already
        // loaded; the cache is written last.
        _groupData.value = groupInfo.groupData
        updateSlowSnapshot(groupInfo)
        updateCooldownSnapshot(groupInfo)
        groupDetailDataManager.updateOrStore(groupInfo, groupId)
        Timber.d("Set group info: ${groupInfo.groupData?.groupName}")
    }

    /** Applies the bounded new-member cooldown API toggle. */
    fun toggleCooldown(enabled: Boolean) {
        val current = _cooldown.value
        // A request matching the server state is a no-op; for example, enabled false with seconds
        // 0 returns at once.
        if (!current.visible || current.busy || submittingCooldown || enabled == (current.seconds > 0)) return
        val groupId = slowGroupId.takeIf { it > 0L } ?: return
        val session = currentSessionSnapshot()
        val generation = ++cooldownGeneration
        // One day in seconds
        val requestedSeconds = if (enabled) 86_400 else 0
        cooldownJob?.cancel()
        submittingCooldown = true
        // The switch moves right away, and busy blocks repeat taps until the request ends.
        _cooldown.value = current.copy(displayedOn = enabled, busy = true)
        cooldownJob = viewModelScope.launch {
            var failed = false
            try {
                val info = applyNewMemberCooldown(groupListRepository, groupId, requestedSeconds)
                // Returned info is applied only if no reset, session change or group switch
                // happened meanwhile.
                if (isCurrentCooldownRequest(generation, session, groupId)) setGroupInfo(info, groupId)
            } catch (error: Exception) {
                // Cancellation rethrows only when this coroutine is itself cancelled; a
                // CancellationException raised while it is still active counts as a failure.
                if (error is CancellationException && !currentCoroutineContext().isActive) throw error
                Timber.w(error, "toggleCooldown failed")
                failed = true
            } finally {
                if (isCurrentCooldownRequest(generation, session, groupId)) {
                    submittingCooldown = false
                    // displayedOn is re-derived from seconds, so it shows the new state after
                    // success and falls back to the old one after failure.
                    _cooldown.value = _cooldown.value.copy(displayedOn = _cooldown.value.seconds > 0, busy = false)
                    if (failed) {
                        _apiMessage.emit(ApiMessage.Completed)
                        fetchGroupInfo(groupId)
                    }
                }
            }
        }
    }

    /** Turns slow mode off, or on with the remembered or default limit. */
    fun toggleSlowMode(enabled: Boolean) {
        val current = _slowMode.value
        if (!current.canSubmit) return
        val options = current.options ?: return
        // For example, rememberedLimit 60 inside the allowed limits gives 60, and a null or
        // disallowed value falls back to bootstrapDefault; updateSlowMode still rejects a limit
        // outside allowedLimits.
        val limit = if (!enabled) {
            0
        } else {
            rememberedLimit?.takeIf { options.allowedLimits.contains(it) && it > 0 }
                ?: options.bootstrapDefault
        }
        updateSlowMode(limit)
    }

    fun updateForbidAddFriend(forbidAddFriend: Boolean) {
        // While the policy is locked the switch is disabled, and calls are ignored.
        if (groupMemberFriendPolicy.locked.value) return
        viewModelScope.launch(ioDispatcher) {
            try {
                _isLoading.value = true
                val groupId = groupData.value?.id ?: 0L
                val permission = if (forbidAddFriend) {
                    GroupMemberFriendPermission.NOT_ALLOWED
                } else {
                    GroupMemberFriendPermission.ALLOWED
                }
                groupListRepository.updateGroupCanAddFriend(groupId, permission)
                _apiMessage.emit(ApiMessage.Success())
                // The local group changes only after the repository call returns, so a failure
                // leaves the old value in place.
                _groupData.value = _groupData.value?.copy(
                    addFriend = permission.sdkValue,
                )
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to update forbid add friend setting")
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _apiMessage.emit(
                    ApiMessage.Error(appError.errMsg, appError.errCode, appError.source)
                )
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun updateMuteAll(muted: Boolean) {
        viewModelScope.launch(ioDispatcher) {
            try {
                _isLoading.value = true
                val groupId = _groupData.value?.id ?: 0L
                groupListRepository.muteAllGroupMembers(groupId, muted)
                _apiMessage.emit(ApiMessage.Success())
                // allBan is stored as 1 for muted and 0 for unmuted, matching the argument just
                // sent.
                _groupData.value = _groupData.value?.copy(allBan = if (muted) 1 else 0)
                Timber.d("Successfully updated mute all setting: $muted")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Failed to update mute all setting")
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _apiMessage.emit(
                    ApiMessage.Error(appError.errMsg, appError.errCode, appError.source)
                )
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * The policy is read again, then the group detail is checked, the limit is written, and both
     * are read back to confirm; each await re-checks that the request is still current.
     */
    fun updateSlowMode(limit: Int) {
        val current = _slowMode.value
        val options = current.options ?: return
        if (!current.canSubmit || submittingSlowMode || limit !in options.allowedLimits) return
        val groupId = slowGroupId.takeIf { it > 0L } ?: return
        val session = currentSessionSnapshot()
        val generation = ++slowGeneration
        slowJob?.cancel()
        submittingSlowMode = true
        _slowMode.value = current.copy(displayedLimit = limit, busy = true)
        slowJob = viewModelScope.launch {
            try {
                val latest = slowModePolicy.load()
                if (!isCurrentSlowRequest(generation, session, groupId)) return@launch
                // If the policy changed since the screen loaded it, for example the limit was
                // dropped, the new options are adopted and nothing is written.
                if (latest == null || latest != options || limit !in latest.allowedLimits) {
                    val confirmed = current.confirmedLimit
                    // This copies the pre-launch state, so displayedLimit stays at the requested
                    // value until the finally block resets it.
                    _slowMode.value = current.copy(
                        options = latest,
                        busy = true,
                        needsRefresh = confirmed != null && confirmed > 0 &&
                            (latest == null || !latest.allowedLimits.contains(confirmed)),
                    )
                    _apiMessage.emit(ApiMessage.SlowModeApplied)
                    return@launch
                }
                val info = groupListRepository.getGroupDetail(groupId)
                if (!isCurrentSlowRequest(generation, session, groupId)) return@launch
                setGroupInfo(info, groupId)
                // A failed detail read or a role that lost visibility ends the submit quietly, and
                // finally restores the shown limit.
                if (!info.isSuccess || !_slowMode.value.visible) return@launch
                groupListRepository.updateGroupSlowMode(groupId, limit)
                if (!isCurrentSlowRequest(generation, session, groupId)) return@launch
                // Read the group and policy back to confirm the applied limit
                val readback = groupListRepository.getGroupDetail(groupId)
                val readbackOptions = slowModePolicy.load()
                if (!isCurrentSlowRequest(generation, session, groupId)) return@launch
                // Throwing sends control to the catch block, which reports the error and schedules
                // a refresh.
                if (!readback.isSuccess) throw IllegalStateException("Group readback failed")
                _slowMode.value = _slowMode.value.copy(options = readbackOptions, needsRefresh = false)
                setGroupInfo(readback, groupId)
                // For example, requesting 60 while the readback reports 30 marks needsRefresh and
                // emits error code -1.
                if (readbackOptions != null && readback.groupData?.slowModeLimit != limit) {
                    _slowMode.value = _slowMode.value.copy(needsRefresh = true)
                    _apiMessage.emit(ApiMessage.Error("", -1, ErrSource.OPENIM_SDK))
                }
                if (limit > 0 && readbackOptions?.allowedLimits?.contains(limit) == true) {
                    rememberedLimit = limit
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                if (isCurrentSlowRequest(generation, session, groupId)) {
                    _slowMode.value = _slowMode.value.copy(
                        displayedLimit = _slowMode.value.confirmedLimit,
                    )
                    val converted = ErrorConverter.toAppErrorFromSource(error, ErrSource.OPENIM_SDK)
                    _apiMessage.emit(ApiMessage.Error("", converted.errCode, converted.source))
                    // The refresh after a failure runs from the finally block, once
                    // submittingSlowMode is cleared.
                    refreshAfterSubmit = true
                }
            } finally {
                // Only the current request unlocks the row; the shown limit snaps to whatever the
                // latest snapshot confirmed.
                if (isCurrentSlowRequest(generation, session, groupId)) {
                    submittingSlowMode = false
                    _slowMode.value = _slowMode.value.copy(
                        displayedLimit = _slowMode.value.confirmedLimit,
                        busy = false,
                    )
                    if (refreshAfterSubmit) {
                        refreshAfterSubmit = false
                        fetchGroupInfo(groupId)
                    }
                }
            }
        }
    }
}
