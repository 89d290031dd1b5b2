/*
 * Turns each chat list snapshot into the message whose clientMsgID matches, skipping items that
 * carry no entity.
 */
package com.meldatra.ui.chat.room

import chatlist.ChatListItem
import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.FlowCollector

internal class PendingQuoteMapCollector(
    private val collector: FlowCollector<ChatMessageEntity?>,
    private val clientMsgID: String,
) : FlowCollector<List<ChatListItem>> {
    override suspend fun emit(value: List<ChatListItem>) {
        val entity = value
            .filterIsInstance<ChatListItem.MessageItem>()
            .mapNotNull { it.entity }
            .firstOrNull { it.clientMsgID == clientMsgID }
        // Lists without a match emit nothing, so the downstream collector never gets null from
        // here despite its nullable type.
        if(entity == null) return
        collector.emit(entity)
    }
}
