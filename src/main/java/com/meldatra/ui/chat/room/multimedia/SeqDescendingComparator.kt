package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Orders messages by seq, largest first, by swapping the arguments given to compareValues.
 */
internal class SeqDescendingComparator : Comparator<ChatMessageEntity> {
    override fun compare(a: ChatMessageEntity, b: ChatMessageEntity): Int =
        compareValues(b.seq, a.seq)
}
