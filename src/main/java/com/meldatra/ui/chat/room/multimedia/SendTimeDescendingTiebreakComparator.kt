package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Defers to base, and breaks its ties by sendTime newest first because b is compared before a.
 */
internal class SendTimeDescendingTiebreakComparator(
    private val base: Comparator<ChatMessageEntity>,
) : Comparator<ChatMessageEntity> {
    override fun compare(a: ChatMessageEntity, b: ChatMessageEntity): Int {
        val c = base.compare(a, b)
        if (c != 0) return c
        return compareValues(b.sendTime, a.sendTime)
    }
}
