/*
 * Adapts a chat list flow into a flow of the message with the given clientMsgID, passing each list
 * to PendingQuoteMapCollector.
 */
package com.meldatra.ui.chat.room

import chatlist.ChatListItem
import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PendingQuoteMapFlow(
    private val source: Flow<List<ChatListItem>>,
    private val clientMsgID: String,
) : Flow<ChatMessageEntity?> {
    override suspend fun collect(collector: FlowCollector<ChatMessageEntity?>) {
       source.collect(PendingQuoteMapCollector(collector, clientMsgID))
    }
}
