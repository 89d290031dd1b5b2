package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects selection list changes from the given flow
 */
internal suspend fun BaseChatFragment.collectSelectionLists(flow: Flow<List<Any>>) {
    // collectLatest cancels an unfinished applySelectionList when a newer list arrives, dropping
    // stale lists.
    flow.collectLatest { list ->
        applySelectionList(list)
    }
}
