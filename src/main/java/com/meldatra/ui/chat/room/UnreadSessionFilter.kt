package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.MessageSessionEntity

/** Matches sessions that are muted or belong to the current conversation. */
internal class UnreadSessionFilter(private val model: BaseChatViewModel) {
    /**
     * Either condition alone gives true; a muted session matches even when it is not current.
     */
    operator fun invoke(it: MessageSessionEntity): Boolean {
        return it.isNotDisturb() || model.isCurrentConversation(it)
    }
}
