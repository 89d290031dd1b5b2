/*
 * Resolves the room's conversation ID, awaiting the deferred lookup when one is given, then starts
 * message observers and refreshes conversation observers on the main thread. The revision and
 * history session captured at creation let the work stop before any state change if a newer
 * initialization began or the session changed while the ID was pending.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.ConversationHistorySession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class InitializeConversationObservers(
    private val deferred: Deferred<String?>?,
    private val model: BaseChatViewModel,
    private val revision: Long,
    private val session: ConversationHistorySession?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val roomConversationId = if (deferred == null) {
            model.roomConversationId
        } else {
            // A null lookup result becomes an empty string, which keeps the existing
            // conversationID.
            deferred.await() ?: ""
        }
        // Drop the result if a newer initialization started or the history session changed meanwhile.
        val repository = model.historyRepository
        if (revision != model.conversationInitializationRevision.get()
            || repository != null && session != repository.currentSession()
        ) {
            return
        }
        if (roomConversationId.isNotBlank()) {
            model.conversationID = roomConversationId
        }
        Timber.d("conversationID initialized: " + model.conversationID)
        // Message observers start in the caller's context, and only the refresh moves to Main.
        model.startMessageObservers()
        withContext(Dispatchers.Main) {
            model.refreshConversationObservers()
        }
    }
}
