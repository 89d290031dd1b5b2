package com.meldatra.ui.user.remark

import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FriendRemarkViewModel(
    private val friendRepository: IFriendRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow<UiState<Unit>>(UiState.empty())
    val uiState: StateFlow<UiState<Unit>> = _uiState.asStateFlow()

    fun updateRemark(friendId: Long, remarkName: String) {
        // Loading is set before the call; idle and the back navigation happen only after the
        // update returns without throwing.
        launchSafe(setErrorState(_uiState)) {
            _uiState.value = UiState.loading()
            // Surrounding whitespace is dropped, so a whitespace-only remark is saved as an empty
            // string.
            friendRepository.updateFriendRemark(friendId, remarkName.trim())
            _uiState.value = UiState.idle(Unit)
            emitEvent(UiEvent.NavigateBackEvent())
        }
    }
}
