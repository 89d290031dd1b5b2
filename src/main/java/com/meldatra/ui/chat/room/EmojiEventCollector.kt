/*
 * Passes each Finished event's result to presentAddCustomEmojiResult; Started and any other value
 * are ignored.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.FlowCollector

class EmojiEventCollector(private val fragment: BaseChatFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value != BaseChatViewModel.BlockedByPeerEvent.Started) {
            val finished = value as? BaseChatViewModel.BlockedByPeerEvent.Finished ?: return
            fragment.presentAddCustomEmojiResult(finished.result)
        }
    }
}
