/*
 * Turns a pair stream into a plain message-entity stream by collecting the source through
 * EntityMapCollector, starting again on every collect.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EntityMapFlow(
    private val flow: Flow<Pair<String, ChatMessageEntity>>
) : Flow<ChatMessageEntity> {
    override suspend fun collect(collector: FlowCollector<ChatMessageEntity>) {
        flow.collect(EntityMapCollector(collector))
    }
}
