/*
 * Suspends while collecting the flow, passing each value to an EmojiEventCollector for the
 * fragment.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow

class CustomEmojiEventsObserver(
    private val flow: Flow<Any?>,
    private val fragment: BaseChatFragment,
) {
    suspend operator fun invoke() {
        flow.collect(EmojiEventCollector(fragment))
    }
}
