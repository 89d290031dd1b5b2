/*
 * Runs the scroll-to-end collection only while the fragment's view lifecycle is at least STARTED.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * 滚动到底部收集 Started 生命周期
 */
class ScrollToEndStarted(
    private val fragment: Fragment,
    private val flow: Flow<Unit>,
    private val broadcastFragment: BroadcastAssistantFragment,
) {
    suspend operator fun invoke() {
        // The call suspends until the view lifecycle is destroyed. The collection is cancelled
        // below STARTED and rebuilt when the view is STARTED again.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ScrollToEndCollection(flow, broadcastFragment).invoke()
        }
    }
}
