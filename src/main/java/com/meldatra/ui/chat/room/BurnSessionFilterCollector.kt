/*
 * Reduces each emitted session list to the one session for the open room and forwards it. A list
 * with no match sends nothing downstream.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.MessageSessionEntity
import kotlinx.coroutines.flow.FlowCollector

internal class BurnSessionFilterCollector(
    private val collector: FlowCollector<MessageSessionEntity>,
    private val fragment: BaseChatFragment
) : FlowCollector<List<MessageSessionEntity>> {
    override suspend fun emit(sessions: List<MessageSessionEntity>) {
        // Group rooms match on groupID and one-to-one rooms on userID, each compared with the view
        // model's id as a string; the first match wins.
        val resolvedSession = sessions.find { session ->
            if (fragment.viewModel.isGroupChat()) {
                session.groupID == fragment.viewModel.roomGroupId.toString()
            } else {
                session.userID == fragment.viewModel.roomSessionId.toString()
            }
        }
        resolvedSession?.let { collector.emit(it) }
    }
}
