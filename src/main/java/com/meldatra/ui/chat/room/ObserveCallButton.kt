/*
 * Passes each VideoButton from the flow to handleCallButton while the fragment's view is at least
 * STARTED.
 */
package com.meldatra.ui.chat.room

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend inline fun BaseChatFragment.observeCallButton(flowCallButton: Flow<VideoButton>) {
    // Collection stops on STOP and restarts on START, and this call suspends until the view is
    // destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flowCallButton.collect {
            handleCallButton(it)
        }
    }
}
