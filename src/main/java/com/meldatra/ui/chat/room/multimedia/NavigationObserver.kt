/*
 * Listens for back-navigation requests only while the fragment's view is started, and restarts
 * collection when it starts again.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun MultimediaFileDetailFragment.observeNavigationOnStarted(shouldNavigateBack: Flow<Boolean>) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // The label passes the fragment, not the coroutine scope.
        shouldNavigateBack.collectNavigation(this@observeNavigationOnStarted)
    }
}
