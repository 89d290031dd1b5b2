package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/** Collects [flow] while the fragment's view lifecycle is at least STARTED. */
private suspend fun <T : Any> collectOnStarted3(
    fragment: Fragment,
    flow: Flow<T?>,
    chat: BaseChatFragment,
) {
    // Collection is cancelled when the view drops below STARTED and restarts each time it starts
    // again.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collectFlow3(chat)
    }
}
