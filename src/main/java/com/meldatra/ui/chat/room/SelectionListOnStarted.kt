package com.meldatra.ui.chat.room

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Observes selection list only when view is at least STARTED
 */
internal suspend fun BaseChatFragment.collectSelectionListsOnStarted(flow: Flow<List<Any>>) {
    // Suspends until the view is destroyed; collection stops below STARTED and restarts,
    // re-collecting the flow.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectSelectionLists(flow)
    }
}
