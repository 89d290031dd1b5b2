/*
 * Predicate that keeps only chat messages whose content type code equals 108.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

internal object PendingUserIdsCardContentFilter : Function1<ChatMessageEntity, Boolean> {
    override fun invoke(m: ChatMessageEntity): Boolean {
        return m.contentType == 108
    }
}
