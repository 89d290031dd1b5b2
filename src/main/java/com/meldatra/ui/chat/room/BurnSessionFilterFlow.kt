/*
 * Turns the session-list flow into a flow of single sessions. Each collect starts a new upstream
 * collection through a BurnSessionFilterCollector bound to the current room.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.MessageSessionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BurnSessionFilterFlow(
    private val upstream: Flow<List<MessageSessionEntity>>,
    private val fragment: BaseChatFragment
) : Flow<MessageSessionEntity> {
    override suspend fun collect(collector: FlowCollector<MessageSessionEntity>) {
        upstream.collect(BurnSessionFilterCollector(collector, fragment))
    }
}
