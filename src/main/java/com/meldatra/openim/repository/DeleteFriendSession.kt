/*
 * Deletes a friend and then reconciles local state, and cancels if the logged-in session changes
 * between steps. A failed SDK delete is held back so history sync and the friend-list refresh
 * still run. It is rethrown only after every session check passes. Reconciliation failures are
 * only logged.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import java.util.concurrent.CancellationException
import timber.log.Timber

internal suspend fun IMFriendRepository.deleteFriendSession(friendUserId: Long) {
    val client = VChatCore.openIMClientManager
    // The session is identified by the user id and epoch pair. Each later check compares the
    // client's current values against this pair.
    val session = client.currentUserID to client.sessionEpoch.value
    var pendingFailure: Exception? = null
    try {
        awaitOpenIM<String>(DeleteFriendCallback(friendUserId))
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        pendingFailure = error
    }
    if (session != client.currentUserID to client.sessionEpoch.value) {
        throw CancellationException("Friend delete session replaced")
    }
    try {
        // Looks up the one-to-one conversation with this friend and strips any surrounding double
        // quotes. A null id gives an empty list to synchronize.
        val conversationId =
            OpenIMClient.getInstance()
                .conversationManager
                .getConversationIDBySessionType(
                    friendUserId.toString(),
                    // session type of a one-to-one conversation
                    1,
                )
                ?.removeSurrounding("\"")
        historyRepository?.synchronize(listOfNotNull(conversationId))
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        Timber.w(error, "Friend delete reconciliation remains pending")
    }
    if (session != client.currentUserID to client.sessionEpoch.value) {
        throw CancellationException("Friend reconciliation session replaced")
    }
    refreshFromSdk(
        VChatCore.instance.currentUserId(),
        ConversationHistorySession(session.first, session.second),
    )
    // The last check also requires the client to still be logged in before any held-back delete
    // failure is rethrown.
    if (
        session != client.currentUserID to client.sessionEpoch.value || !client.isLoggedIn
    ) {
        throw CancellationException("Friend refresh session replaced")
    }
    pendingFailure?.let { throw it }
}
