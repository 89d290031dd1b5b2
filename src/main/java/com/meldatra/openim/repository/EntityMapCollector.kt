/*
 * Strips the conversation ID from each incoming pair and emits only the message entity, one
 * emission per pair received.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.FlowCollector

internal class EntityMapCollector(
    private val collector: FlowCollector<ChatMessageEntity>
) : FlowCollector<Pair<String, ChatMessageEntity>> {
    override suspend fun emit(value: Pair<String, ChatMessageEntity>) {
        collector.emit(value.second)
    }
}
