/*
 * Keeps one state flow for the picker: it fills it from repository loads and from the repository's
 * live availability. load runs once on creation and can be called again to retry. Every result
 * except Success and Unavailable ends with loadFailed set. The selected tab survives a reload only
 * while the new snapshot still offers it.
 */
package com.meldatra.ui.chat.room.quickreply

import androidx.lifecycle.viewModelScope
import chat.support.QuickReplyTab
import chat.support.isTabAvailable
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.core.repository.contract.QuickReplyResult
import com.meldatra.ui.base.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class QuickReplyPickerViewModel(
    private val repository: IQuickReplyRepository
) : BaseViewModel() {

    /**
     * Because loading starts as true, the picker shows its loading state before the first load has
     * begun.
     */
    private val _state = MutableStateFlow(QuickReplyPickerState())
    val state: StateFlow<QuickReplyPickerState> = _state.asStateFlow()

    init {
        load()
        // Live availability: switching off marks the picker unavailable; switching on changes nothing.
        viewModelScope.launch {
            repository.available.collect { available ->
                if (!available) _state.update { it.copy(loading = false, unavailable = true) }
            }
        }
    }

    fun load(): Job = launchSafe({ _state.update { it.copy(loading = false, loadFailed = true) } }) {
        // Clears loadFailed so that a retry after a failure shows loading again instead of the
        // retry view.
        _state.update { it.copy(loading = true, loadFailed = false) }
        when (val r = repository.load()) {
            is QuickReplyResult.Success -> _state.update {
                it.copy(loading = false, loadFailed = false, snapshot = r.snapshot,
                    tab = if (r.snapshot.isTabAvailable(it.tab)) it.tab else QuickReplyTab.QuickReplyTabAll)
            }
            // Nothing in this class sets unavailable back to false, so a later Success leaves it
            // true.
            QuickReplyResult.Unavailable -> _state.update { it.copy(loading = false, unavailable = true) }
            QuickReplyResult.Conflict -> _state.update { it.copy(loading = false, loadFailed = true) }
            QuickReplyResult.LimitReached -> _state.update { it.copy(loading = false, loadFailed = true) }
            is QuickReplyResult.Invalid -> _state.update { it.copy(loading = false, loadFailed = true) }
            is QuickReplyResult.Failed -> _state.update { it.copy(loading = false, loadFailed = true) }
            QuickReplyResult.Stale -> _state.update { it.copy(loading = false, loadFailed = true) }
        }
    }

    /**
     * The tab is not checked against the snapshot here; only load falls back to QuickReplyTabAll.
     */
    fun selectTab(tab: QuickReplyTab) = _state.update { it.copy(tab = tab) }
}
