package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Orders messages by seq, smallest first; the collector uses it as the base for ascending sorts.
 */
internal class SeqAscendingComparator : Comparator<ChatMessageEntity> {
    override fun compare(a: ChatMessageEntity, b: ChatMessageEntity): Int =
        compareValues(a.seq, b.seq)
}
