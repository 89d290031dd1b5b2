/*
 * Shows the recording time in the audio bar as 00 followed by two-digit seconds; for example, 7
 * becomes 00:07.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/* Observe audio recording time */
suspend fun Fragment.collectRecordingTime(
    obs: Flow<Int>,
    fragment: BroadcastMessageFragment
) {
    // Collects only while the view is STARTED and restarts when it returns; this call suspends
    // until the view is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        obs.collectLatest { time ->
            fragment.bindings?.includeAudioBar?.tvTime?.text =
                "00:${"%02d".format(time)}"
        }
    }
}
