package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/**
 * Collects selection count changes from the given flow
 */
internal suspend fun BaseChatFragment.collectSelectionTitles(flow: Flow<Int>) {
    // The handler never suspends, so collectLatest lets every count finish before the next.
    flow.collectLatest { count ->
        onSelectionCountChanged(count)
    }
}
