/*
 * Collects the message-list flow into a MessageListCollector bound to the fragment. Invoke
 * suspends until the flow completes or the coroutine is cancelled.
 */
package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.Flow

internal class LoadMessagesCollectAction(
    private val flow: Flow<Pair<List<ChatMessageEntity>, Boolean>>,
    private val fragment: MultimediaFileDetailFragment
) {
    suspend operator fun invoke() {
        flow.collect(MessageListCollector(fragment))
    }
}
