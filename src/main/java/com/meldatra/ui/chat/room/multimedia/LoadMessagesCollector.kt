/*
 * Feeds a message flow into a given collector while the fragment's view is started, and starts a
 * fresh collection each time that state is reached again.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> MultimediaFileDetailFragment.collectLoadMessagesOnStarted(
    messages: Flow<T>,
    collector: FlowCollector<T>,
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectLoadMessages(messages, collector)
    }
}

internal suspend fun <T> collectLoadMessages(messages: Flow<T>, collector: FlowCollector<T>) {
    // This suspends until the flow completes or the surrounding coroutine is cancelled, as happens
    // when the view drops below started.
    messages.collect(collector)
}
