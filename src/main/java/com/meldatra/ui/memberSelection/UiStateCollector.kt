/*
 * Copies each UiUpdateData snapshot into the view model's _uiState through an atomic update,
 * replacing the target lists, the selection and the limit.
 */
package com.meldatra.ui.memberSelection

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * UI 狀態更新收集器
 *
 * 收到合併後的狀態後，更新 _uiState 的 MutableStateFlow。
 */
class UiStateCollector(private val model: MemberSelectionViewModel) : FlowCollector<MemberSelectionViewModel.UiUpdateData> {
    override suspend fun emit(value: MemberSelectionViewModel.UiUpdateData) {
        // searchQuery and sortOption are read from the view model's flows at emit time, not from
        // the snapshot. They can therefore be newer than the member lists they accompany.
        model._uiState.update { state ->
            state.copy(
                allTargets = value.allMembers,
                filteredTargets = value.filteredMembers,  // 使用已過濾的結果
                selectedTargets = value.selectedMembers,
                searchQuery = model._searchQuery.value,    // 從最新 flow 取值
                sortOption = model._sortOption.value,      // 從最新 flow 取值
                tagMemberLimit = value.tagMemberLimit
            )
        }
    }
}
