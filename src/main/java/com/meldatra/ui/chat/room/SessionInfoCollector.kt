/*
 * Publishes the first session row that belongs to this room into the view model's session info. A
 * list with no matching row leaves the previous value in place.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.MessageSessionEntity

/**
 * Collector for local message session list.
 * Matches the conversation/session row for this room and updates [BaseChatViewModel._messageSessionInfo].
 */
class SessionInfoCollector(private val model: BaseChatViewModel) : kotlinx.coroutines.flow.FlowCollector<List<MessageSessionEntity>> {

    override suspend fun emit(value: List<MessageSessionEntity>) {
        handleSessionList(value)
    }

    internal suspend fun handleSessionList(list: List<MessageSessionEntity>) {
        // The match is checked in order of precedence: a non-blank conversation id wins even if a
        // group id is set, then group id 42 is compared as "42", and otherwise the peer user id is
        // used.
        val match = list.firstOrNull { session ->
            when {
                model.roomConversationId.isNotBlank() ->
                    session.conversationID == model.roomConversationId
                model.roomGroupId > 0L ->
                    session.groupID == model.roomGroupId.toString()
                else ->
                    session.userID == model.roomSessionId.toString()
            }
        }
        // An empty or unmatched list does not clear a previously published session.
        if (match != null) {
            model._messageSessionInfo.value = match
        }
    }
}
