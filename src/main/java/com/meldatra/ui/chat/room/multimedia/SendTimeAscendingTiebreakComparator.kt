package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Orders by the base comparator and, only when base reports a tie such as equal seq, by ascending
 * sendTime.
 */
internal class SendTimeAscendingTiebreakComparator(
    private val base: Comparator<ChatMessageEntity>,
) : Comparator<ChatMessageEntity> {
    override fun compare(a: ChatMessageEntity, b: ChatMessageEntity): Int {
        val c = base.compare(a, b)
        if (c != 0) return c
        return compareValues(a.sendTime, b.sendTime)
    }
}
