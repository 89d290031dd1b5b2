package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects multi-select mode changes from the given flow
 */
internal suspend fun BaseChatFragment.collectMultiSelectModes(
    flow: Flow<BaseChatViewModel.MultiSelectModeState>
) {
    // collectLatest would cancel unfinished handling on a newer state; this handler never
    // suspends.
    flow.collectLatest { state ->
        onMultiSelectModeChanged(state)
    }
}
