/*
 * Collects chat room events into a new ChatEventCollector each time the fragment's view reaches
 * STARTED, and stops collecting when it drops below.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun Fragment.observeChatEvents(
    flow: Flow<BaseChatViewModel.ChatRoomEvent>,
    chat: BaseChatFragment,
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(ChatEventCollector(chat))
    }
}
