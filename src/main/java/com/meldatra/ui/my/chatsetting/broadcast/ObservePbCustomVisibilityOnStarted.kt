/*
 * Restarts progress-bar hiding each time the fragment's view reaches STARTED and cancels it below
 * STARTED, so signals are handled only while started.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun BroadcastMessageFragment.observePbCustomVisibilityOnStarted(
    fragment: Fragment,
    flow: Flow<Unit>,
    broadcastFragment: BroadcastMessageFragment,
) {
    // Returns only once the view lifecycle is destroyed.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        broadcastFragment.collectPbCustomVisibility(flow, broadcastFragment)
    }
}
