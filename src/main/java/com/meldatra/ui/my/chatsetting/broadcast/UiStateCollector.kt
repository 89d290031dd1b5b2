/*
 * Passes each UI state from the flow to the fragment's handler, but only while the view lifecycle
 * is at least STARTED.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/** 收集 UI 状态 */
internal suspend fun BroadcastAssistantFragment.collectUiState(
    fragment: Fragment,
    flow: Flow<BroadcastState>
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // A newer state cancels any unfinished handler call.
        flow.collectLatest { handleUiState(it) }
    }
}
