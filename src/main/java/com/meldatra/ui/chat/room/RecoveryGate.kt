/*
 * Decides whether history recovery may run, and returns true only when every condition holds.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.client.OpenIMClientManager

/** Checks that the room, the signed-in user and the session epoch still allow history recovery. */
internal class RecoveryGate(private val model: BaseChatViewModel) {
    operator fun invoke(): Boolean {
        val manager: OpenIMClientManager = VChatCore.openIMClientManager
        // Requires all of these: not a notification conversation, a non-blank ID, a visible chat,
        // the newest page reached, no load in progress, no room-close signal, the owner still the
        // current user, and a recovery epoch equal to the session epoch.
        return !model.isNotificationConversation() &&
            model.conversationID.isNotBlank() &&
            model.isChatVisibleSnapshot() &&
            model._hasReachedNewest.value &&
            model._loadingState.value != BaseChatViewModel.LoadingState.Loading &&
            !model.roomCloseSignaled.get() &&
            model.ownerId == manager.getCurrentUserID() &&
            model.historyRecoveryEpoch == manager.getSessionEpoch().value
    }
}
