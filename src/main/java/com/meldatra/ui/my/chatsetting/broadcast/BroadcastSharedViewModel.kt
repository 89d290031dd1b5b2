/*
 * Holds the broadcast target selection in a StateFlow so screens sharing this ViewModel observe
 * one list; every write replaces the whole list.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BroadcastSharedViewModel : ViewModel() {
    private val _selectedTargets = MutableStateFlow<List<BroadcastTarget>>(emptyList())
    val selectedTargets: StateFlow<List<BroadcastTarget>> = _selectedTargets.asStateFlow()

    /**
     * StateFlow skips the emission when the new list equals the current one.
     */
    fun setSelectedTargets(targets: List<BroadcastTarget>) {
        _selectedTargets.value = targets
    }

    fun getTargetCount(): Int = _selectedTargets.value.size

    fun clearSelectedTargets(){
        _selectedTargets.value = emptyList()
    }
}
