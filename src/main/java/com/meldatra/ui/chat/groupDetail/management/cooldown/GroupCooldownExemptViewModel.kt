/*
 * Manages the list of group members who are exempt from the new-member cooldown. Every read goes
 * through refresh, which checks the caller's role and the group's cooldown settings before passing
 * the exempt members to GroupMemberNames and marking the list loaded. The Ui state is rebuilt
 * whenever the resolved names, query, loaded or busy flows change. Adds and cancels write through
 * the repository, then count success only from a fresh readback. The busy flag lets one write run
 * at a time, and load must be called first to set groupId.
 */
package com.meldatra.ui.chat.groupDetail.management.cooldown

import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.searchRows
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

/** 後加入冷卻「可立即操作人」管理 VM。 */
class GroupCooldownExemptViewModel(
    private val groupListRepository: IGroupListRepository,
    friendRepository: IFriendRepository,
    /** GroupMemberNames 的建立函式；null 時用預設實作。 */
    names: ((CoroutineScope) -> GroupMemberNames)? = null,
) : BaseViewModel() {

    /**
     * Set only by load. Any call made before load uses 0.
     */
    private var groupId: Long = 0L

    /**
     * The injected factory and the default are both bound to viewModelScope, so name resolution
     * lives as long as this VM.
     */
    private val memberNames =
        names?.invoke(viewModelScope) ?: GroupMemberNames(viewModelScope, friendRepository)
    val nameState: StateFlow<GroupMemberNames.State> = memberNames.state

    /**
     * Turns true only after a successful refresh and is never reset.
     */
    private val loaded = MutableStateFlow(false)
    /**
     * Set before a write is launched and cleared in finally, so add and cancel ignore calls while
     * a write is in flight.
     */
    private val busy = MutableStateFlow(false)
    private val query = MutableStateFlow("")

    data class Ui(
        val loaded: Boolean = false,
        val total: Int = 0,
        val rows: List<GroupMemberSearchRow> = emptyList(),
        val query: String = "",
        val busy: Boolean = false,
    )

    /**
     * Written only by the combine collector in init.
     */
    private val _ui = MutableStateFlow(Ui())
    val ui = _ui.asStateFlow()

    sealed class Event {
        object NotAllowed : Event()
        data class LoadFailed(val error: UiError) : Event()
        data class AddIncomplete(val count: Int) : Event()
        object Cancelled : Event()
    }
    /**
     * With no replay, an event emitted while nothing collects is lost. The buffer lets up to four
     * events wait for a slow collector before emit suspends.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 4)
    val events = _events.asSharedFlow()

    init {
        viewModelScope.launch {
            // total counts every exempt member, while rows come from the filtered list. For
            // example, with 5 members and 2 names containing q, the result is total 5 and rows
            // built from 2.
            combine(memberNames.state, query, loaded, busy) { names, q, isLoaded, isBusy ->
                val base = if (q.isBlank()) names.members
                else names.members.filter { it.nameContains(q) }
                Ui(
                    loaded = isLoaded,
                    total = names.members.size,
                    rows = base.searchRows(q),
                    query = q,
                    busy = isBusy,
                )
            }.collect { _ui.value = it }
        }
    }

    /**
     * 唯一真相來源的唯讀回填。回傳目前 exempt userID 集合；回 null = 操作時已無權限（該事件已
     * 發，呼叫方不可再發 Cancelled/AddIncomplete）；權限斷言之外的失敗照
     * throw（呼叫方謹慎 catch 的依據）。exempt 清單經 GroupMemberNames 解析顯示名後呈現。
     */
    private suspend fun refresh(): Set<String>? {
        val detail = groupListRepository.getGroupDetail(groupId)
        // error throws IllegalStateException, which every caller catches.
        if (!detail.isSuccess) error("Group read failed")
        val groupData = detail.groupData
        val role = detail.self?.role
        // 角色代碼 10 / 9 才可管理；且需開啟冷卻秒數與進階冷卻
        if (role != 10 && role != 9 ||
            (groupData?.newMemberCooldownSeconds ?: 0) <= 0 || groupData?.advancedCooldownEnabled != true) {
            _events.emit(Event.NotAllowed)
            return null
        }
        // A null member list counts as empty. Only flagged members reach memberNames, so the
        // screen shows exempt members only.
        val exemptSdk = (detail.members ?: emptyList()).filter { it.newMemberCooldownExempt }
        memberNames.setMembers(exemptSdk)
        loaded.value = true
        return exemptSdk.mapTo(HashSet()) { it.openIMUserID }
    }

    /** readback 失敗只記錄不拋出。 */
    private suspend fun runCatchingRefresh() {
        try {
            refresh()
        } catch (e: Exception) {
            // CancellationException is rethrown only if this coroutine itself was cancelled.
            // Otherwise it is logged like any other failure.
            if (e is CancellationException && !currentCoroutineContext().isActive) throw e
            Timber.w(e, "cooldown exempt list refresh failed")
        }
    }

    /**
     * 批次寫入後再回填清單一次。事件只報無法證實成功的數量。
     */
    fun addExempt(userIDs: List<String>) {
        // For example, ["a","","a","b"] becomes ["a","b"].
        val candidates = userIDs.filter { it.isNotBlank() }.distinct()
        if (busy.value || candidates.isEmpty()) return
        busy.value = true
        viewModelScope.launch {
            val failed = try {
                // The writes run concurrently. Each one catches its own error, so one failure does
                // not cancel the others.
                supervisorScope {
                    candidates.map { id ->
                        async {
                            try {
                                groupListRepository.setNewMemberCooldownExempt(groupId, id, true)
                            } catch (e: Exception) {
                                if (e is CancellationException && !currentCoroutineContext().isActive) throw e
                                Timber.w(e, "add cooldown exemption failed")
                            }
                        }
                    }.awaitAll()
                }
                // Success comes from the readback, not from the write results. Candidates a, b, c
                // with readback {a,c} give 1 failed. A null result gives 0, because NotAllowed was
                // already sent.
                val confirmed = refresh()
                if (confirmed == null) 0 else candidates.count { it !in confirmed }
            } catch (e: Exception) {
                if (e is CancellationException && !currentCoroutineContext().isActive) throw e
                Timber.w(e, "add cooldown exemption readback failed")
                // If the readback throws, every candidate counts as failed.
                candidates.size
            } finally {
                // busy is cleared before any event is emitted.
                busy.value = false
            }
            if (failed > 0) _events.emit(Event.AddIncomplete(failed))
        }
    }

    /**
     * 取消後端原值寫并回填。未能證實已取消（回填後仍在清單、或寫入/回填失敗）時發 [Event.Cancelled]；
     * 無權限時不發。
     */
    fun cancelExempt(member: GroupUser) {
        if (busy.value || member.openIMUserID.isBlank()) return
        busy.value = true
        viewModelScope.launch {
            val unconfirmed = try {
                groupListRepository.setNewMemberCooldownExempt(groupId, member.openIMUserID, false)
                val confirmed = refresh()
                // A null result means false, because NotAllowed was already sent.
                confirmed != null && member.openIMUserID in confirmed
            } catch (e: Exception) {
                if (e is CancellationException && !currentCoroutineContext().isActive) throw e
                Timber.w(e, "cancel cooldown exemption failed")
                // The list is still refreshed after a failure, and errors from that refresh are
                // only logged.
                runCatchingRefresh()
                true
            } finally {
                busy.value = false
            }
            if (unconfirmed) _events.emit(Event.Cancelled)
        }
    }

    /** 初載。失敗時標記 GroupMemberNames 成員載入失敗並 emit LoadFailed。 */
    fun load(groupId: Long) {
        // Assigned before launching. load does not check busy, so repeated calls run refreshes
        // concurrently.
        this.groupId = groupId
        viewModelScope.launch {
            try {
                refresh()
            } catch (e: Exception) {
                if (e is CancellationException && !currentCoroutineContext().isActive) throw e
                Timber.w(e, "cooldown exempt list load failed")
                // Marks the membership as failed so that retryMemberNames reloads everything
                // instead of retrying only the names.
                memberNames.membershipLoadFailed()
                _events.emit(Event.LoadFailed(ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)))
            }
        }
    }

    fun retryMemberNames() {
        // A failed membership needs a full reload. Otherwise only name resolution is retried.
        if (nameState.value.isMembershipFailed) load(groupId) else memberNames.retryResolve()
    }

    fun search(text: String) { query.value = text }
}
