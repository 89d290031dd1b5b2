/*
 * Collects recording-stop events only while the fragment's view is at least STARTED, cancelling on
 * stop and restarting on each return to STARTED.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun BroadcastMessageFragment.collectAudioRecordLatestOnStarted(
    fragment: Fragment,
    flow: Flow<Boolean>,
    broadcastFragment: BroadcastMessageFragment,
) {
    // Needs a created view; returns only once the view lifecycle is destroyed.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        broadcastFragment.collectRecordingStop(flow)
    }
}
