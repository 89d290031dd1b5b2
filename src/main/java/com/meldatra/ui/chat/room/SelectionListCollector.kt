package com.meldatra.ui.chat.room

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applies a selection list update on the main dispatcher
 */
internal suspend fun BaseChatFragment.applySelectionList(list: List<Any>) {
    // Switches to Main whatever dispatcher collects; a newer list cancels a pending switch.
    withContext(Dispatchers.Main) {
        chatAdapter.updateSelectedIds(list.map { it.toString() })
    }
}
