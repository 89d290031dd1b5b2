package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Updates the action buttons for the latest multi-select state.
 */
internal suspend fun observeMultiSelectStateFlow(
    flow: Flow<BaseChatViewModel.MultiSelectActions>,
    chatFragment: BaseChatFragment,
) {
    // When a newer state arrives, an update still running for an older one is cancelled.
    flow.collectLatest { state ->
        chatFragment.updateActionButtons(state)
    }
}
