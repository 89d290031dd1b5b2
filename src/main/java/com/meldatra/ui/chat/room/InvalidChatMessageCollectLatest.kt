/*
 * Passes each value of an untyped flow to a new InvalidChatMessageHandler.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class InvalidChatMessageCollectLatest(
    private val flow: Flow<Any?>,
    private val chatFragment: BaseChatFragment
) {
    suspend fun run() {
        // collectLatest cancels unfinished handling once a newer value arrives.
        flow.collectLatest { InvalidChatMessageHandler(chatFragment).handle(it) }
    }
}
