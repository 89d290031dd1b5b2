package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

/** Orders messages by sendTime. */
internal class MessageTimeComparator : Comparator<ChatMessageEntity> {
    override fun compare(o1: ChatMessageEntity, o2: ChatMessageEntity): Int =
        compareValues(o1.sendTime, o2.sendTime)
}
