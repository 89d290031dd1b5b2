/*
 * Runs ChatStateCollector on a boolean flow while the view is at least STARTED, restarting with a
 * fresh collector after each stop.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun Fragment.observeChatState(
    flow: Flow<Boolean>,
    chat: BaseChatFragment,
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(ChatStateCollector(chat))
    }
}
