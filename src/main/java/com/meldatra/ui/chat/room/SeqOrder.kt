package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * History ordering selector: compares messages by sequence number.
 */
object SeqOrder : Function1<ChatMessageEntity, Comparable<*>?> {
    /**
     * The seq is returned unchanged, null included, as the sort key.
     */
    override fun invoke(it: ChatMessageEntity): Comparable<*>? = it.seq
}
