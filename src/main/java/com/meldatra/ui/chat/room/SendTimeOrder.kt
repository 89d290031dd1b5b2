package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * History ordering selector: compares messages by send time.
 */
object SendTimeOrder : Function1<ChatMessageEntity, Comparable<*>?> {
    /**
     * The send time is returned unchanged, null included, as the sort key.
     */
    override fun invoke(it: ChatMessageEntity): Comparable<*>? = it.sendTime
}
