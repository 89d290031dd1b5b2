/*
 * Collects a boolean flow into a new RoomClosedCollector while the fragment's view is at least
 * STARTED, cancelling below STARTED and restarting above it.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun Fragment.observeRoomClosed(
    flow: Flow<Boolean>,
    chat: BaseChatFragment,
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(RoomClosedCollector(chat))
    }
}
