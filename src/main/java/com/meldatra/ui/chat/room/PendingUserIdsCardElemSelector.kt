/*
 * Selector that maps a chat message to its card element, returning null when the message has none.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.CardElemData
import com.meldatra.core.database.entity.ChatMessageEntity

internal object PendingUserIdsCardElemSelector : Function1<ChatMessageEntity, CardElemData?> {
    override fun invoke(m: ChatMessageEntity): CardElemData? {
        return m.cardElem
    }
}
