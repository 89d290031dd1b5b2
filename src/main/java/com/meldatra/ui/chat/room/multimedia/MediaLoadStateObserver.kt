/*
 * Drives the media error panel from load states only while the fragment's view is started, and
 * resubscribes when it starts again.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.Flow

internal suspend fun MultimediaFileDetailFragment.observeMediaLoadStateOnStarted(mediaLoadState: Flow<UiState<Unit>>) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // The label passes the fragment itself rather than the coroutine scope given by
        // repeatOnLifecycle.
        mediaLoadState.collectMediaLoadState(this@observeMediaLoadStateOnStarted)
    }
}
