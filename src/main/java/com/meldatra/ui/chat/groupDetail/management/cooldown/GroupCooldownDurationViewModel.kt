package com.meldatra.ui.chat.groupDetail.management.cooldown

import androidx.lifecycle.viewModelScope
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.error.ErrorConverter
import cooldown.CooldownCalculator
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * Lets a group manager choose the new-member cooldown duration of a group.
 */
class GroupCooldownDurationViewModel(
    private val groupListRepository: IGroupListRepository
) : BaseViewModel() {

    /**
     * [confirmed] is the duration known to be applied, [selected] the one shown as chosen;
     * [busy] is set while a write is in flight and blocks further selection.
     */
    data class Ui(
        val confirmed: Int? = null,
        val selected: Int? = null,
        val busy: Boolean = false
    ) {
        /**
         * False until load has set a confirmed duration, and false while a write is running.
         */
        val isInteractive: Boolean get() = confirmed != null && !busy
    }

    sealed class Event {
        /** The new duration was persisted or was already applied. */
        object Saved : Event()
        /** A write failed and the selection was reverted to the confirmed duration. */
        object Reverted : Event()
        data class LoadFailed(val error: UiError) : Event()
        /** The current user may not change the cooldown of this group. */
        object Loaded : Event()
    }

    /**
     * Stays 0 until load runs; select reads it when it starts a write.
     */
    private var groupId: Long = 0L
    private val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui.asStateFlow()
    /**
     * One buffer slot lets tryEmit in select succeed while a collector is busy. Events emitted
     * with no collector are lost.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    /**
     * Reads the group detail. Editing is allowed only for roles 10 and 9, with a positive
     * cooldown and the advanced cooldown enabled; otherwise [Event.Loaded] is emitted.
     * A failed read emits [Event.LoadFailed].
     */
    fun load(groupId: Long) {
        this.groupId = groupId
        viewModelScope.launch {
            try {
                val resp = groupListRepository.getGroupDetail(groupId)
                if (!resp.isSuccess) throw IllegalStateException("Group read failed")
                val data = resp.groupData
                val mine = resp.self
                val canAdminSetCooldown =
                    (mine?.role == 10 || mine?.role == 9) &&
                        (data?.newMemberCooldownSeconds ?: 0) > 0 &&
                        (data?.advancedCooldownEnabled ?: false)
                if (!canAdminSetCooldown) {
                    _events.emit(Event.Loaded)
                } else {
                    // The currently applied cooldown is both the confirmed and the selected value.
                    val applied = data?.newMemberCooldownSeconds ?: 0
                    // Skipped while a write is in flight, so a late read cannot overwrite the
                    // optimistic selection or clear busy.
                    if (!_ui.value.busy) {
                        _ui.value = Ui(confirmed = applied, selected = applied)
                    }
                }
            } catch (e: Exception) {
                // Rethrows only a real cancellation of this coroutine. Any other
                // CancellationException is reported as a load failure.
                if (e is CancellationException && !coroutineContext.isActive) throw e
                Timber.w(e, "cooldown duration load failed")
                _events.emit(Event.LoadFailed(ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)))
            }
        }
    }

    /**
     * Optimistically selects [seconds] and persists it. On success the value becomes the
     * confirmed one and [Event.Saved] is emitted; on failure the selection is reverted,
     * [Event.Reverted] is emitted and the group is read again.
     */
    fun select(seconds: Int) {
        val current = _ui.value
        // Ignored until load has confirmed a duration.
        val confirmed = current.confirmed ?: return
        if (current.busy || seconds !in CooldownCalculator.allowedDurations()) return
        if (seconds == confirmed) {
            // Already applied; nothing to write.
            _events.tryEmit(Event.Saved)
            return
        }
        // Captured so that a later load with another id cannot redirect this write.
        val gid = groupId
        _ui.value = current.copy(selected = seconds, busy = true)
        viewModelScope.launch {
            var ok = false
            try {
                applyNewMemberCooldown(groupListRepository, gid, seconds)
                ok = true
            } catch (e: Exception) {
                if (e is CancellationException && !coroutineContext.isActive) throw e
                Timber.w(e, "cooldown duration update failed")
            } finally {
                // Runs on cancellation too, so busy is always cleared. For example, with 60
                // confirmed, a failed write of 300 puts the state back to 60/60.
                _ui.value = if (ok) Ui(confirmed = seconds, selected = seconds)
                            else Ui(confirmed = confirmed, selected = confirmed)
            }
            // Emitted after the state update, so a collector reacting to the event sees the final
            // values.
            _events.emit(if (ok) Event.Saved else Event.Reverted)
            // After a failed write, re-read the group so the shown value matches the server.
            if (!ok) load(gid)
        }
    }
}
