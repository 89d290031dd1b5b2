/*
 * Collects error events only while the fragment's view lifecycle is at least STARTED.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * 错误处理收集 Started 生命周期
 */
class ErrorResultStarted(
    private val fragment: Fragment,
    private val flow: Flow<GateInvalidEvent>,
    private val broadcastFragment: BroadcastAssistantFragment,
) {
    suspend operator fun invoke() {
        // The view must exist when this is called. The call suspends until the view is destroyed,
        // and the collection restarts on every return to STARTED.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            ErrorResultCollection(flow, broadcastFragment).invoke()
        }
    }
}
