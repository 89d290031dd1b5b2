/*
 * For each emitted chat list, requests business badges for its grouped sender IDs when a tracker
 * exists.
 */
package com.meldatra.ui.chat.room

import chatlist.ChatListItem
import kotlinx.coroutines.flow.Flow

internal suspend fun BaseChatFragment.collectBusinessBadges(
    flow: Flow<List<ChatListItem>>
) {
    flow.collect { messages ->
        businessBadgeTracker?.request(groupSenderIDs(messages))
    }
}
