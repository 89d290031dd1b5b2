/*
 * Runs the latest-value delete collection only while the fragment's view lifecycle is at least
 * STARTED.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * 删除结果收集 Started 生命周期
 */
class DeleteResultLatestStarted(
    private val fragment: Fragment,
    private val flow: Flow<DeleteResult>,
    private val broadcastFragment: BroadcastAssistantFragment,
) {
    suspend operator fun invoke() {
        // viewLifecycleOwner throws if there is no view. The call suspends until the view
        // lifecycle is destroyed, and builds a new collection each time the view returns to
        // STARTED.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            DeleteResultLatestCollection(flow, broadcastFragment).invoke()
        }
    }
}
