/*
 * Renames a group: updateGroupName publishes a loading state, runs the repository update on the
 * injected dispatcher, then publishes success and emits a navigate-back event. If the update
 * throws, the success state and event are skipped, and launchSafe has been handed
 * setErrorState(_uiState) for that case.
 */
package com.meldatra.ui.chat.groupDetail.modifyName

import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ModifyNameViewModel constructor(
    private val groupListRepository: IGroupListRepository,
    private val ioDispatcher: CoroutineDispatcher
) : BaseViewModel() {

    /**
     * Holds the empty state until the first rename request.
     */
    private val _uiState = MutableStateFlow<UiState<Any>>(UiState.empty())
    val uiState = _uiState.asStateFlow()

    fun updateGroupName(groupId: Long, newName: String) {
        launchSafe(setErrorState(_uiState)) {
            _uiState.value = UiState.loading()
            withContext(ioDispatcher) {
                groupListRepository.updateGroupName(groupId, newName)
            }
            _uiState.value = UiState.success(Unit)
            // This is emitted only after success is set, so the screen leaves once the rename has
            // completed.
            emitEvent(UiEvent.NavigateBackEvent())
        }
    }
}
