/*
 * Sends each session value to a new MessageSessionInfoCollector, cancelling unfinished work when a
 * newer session arrives.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.MessageSessionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class MessageSessionInfoCollectLatest(
    private val flow: Flow<MessageSessionEntity?>,
    private val chatFragment: BaseChatFragment
) {
    suspend fun run() {
        // Null values are passed on too.
        flow.collectLatest { MessageSessionInfoCollector(chatFragment).collect(it) }
    }
}
