package com.meldatra.ui.chat.room

/**
 * Updates the selection title for the given count
 */
internal fun BaseChatFragment.onSelectionCountChanged(count: Int) {
    // The count is passed on unchanged, zero included, with no clamping.
    updateSelectionTitle(count)
}
