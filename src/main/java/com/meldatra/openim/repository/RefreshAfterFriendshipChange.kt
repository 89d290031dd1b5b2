package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.delay

/**
 * Waits briefly, then pulls a fresh friend list from the SDK for the current session.
 */
internal suspend fun refreshAfterFriendshipChange(
    repository: IMFriendRepository,
    friend: OpenIMEvent.Friend,
) {
    delay(300L)
    val userId = VChatCore.currentUserId()
    // No signed-in user (id zero or negative): no refresh.
    if (userId <= 0L) return
    val manager = VChatCore.openIMClientManager
    // Session ID and epoch are read after the 300 ms pause.
    val session = ConversationHistorySession(
        manager.currentUserID,
        manager.sessionEpoch.value,
    )
    repository.refreshFromSdk(userId, session)
}
