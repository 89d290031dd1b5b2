package com.meldatra.ui.chat.room

/**
 * Applies a multi-select mode change to the adapter and the UI
 */
internal fun BaseChatFragment.onMultiSelectModeChanged(state: BaseChatViewModel.MultiSelectModeState) {
    // Selection stays enabled for every state except OFF; the adapter updates before the UI.
    chatAdapter.setMultiSelectEnabled(state != BaseChatViewModel.MultiSelectModeState.OFF)
    updateUIForMultiSelectMode(state)
}
