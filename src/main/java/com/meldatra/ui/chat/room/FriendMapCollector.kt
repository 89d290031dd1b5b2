package com.meldatra.ui.chat.room

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.FriendEntity

/**
 * Collector for friend list.
 * Indexes friends by userID and stores them in mentionFriends map.
 */
class FriendMapCollector(private val model: BaseChatViewModel) : kotlinx.coroutines.flow.FlowCollector<List<FriendEntity>> {

    override suspend fun emit(value: List<FriendEntity>) {
        handleFriendList(value)
    }

    internal suspend fun handleFriendList(list: List<FriendEntity>) {
        // Only applies while the room owner is the logged-in user.
        if (model.ownerId == VChatCore.openIMClientManager.currentUserID) {
            // Rows belonging to other owners are dropped; a duplicate userID keeps its last row.
            val ownerFriends = list.filter { it.ownerUserID == model.ownerId }
            model.mentionFriends = ownerFriends.associateBy { it.userID }
            // Messages are re-emitted so they pick up the new friend map.
            model.formatAndEmitMessages()
        }
    }
}
