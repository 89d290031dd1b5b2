/*
 * Runs the message repository's onLogout to clear in-memory state, logging and swallowing ordinary
 * exceptions so they do not reach the caller.
 */
package com.meldatra.core.core

import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * Clears [com.meldatra.core.repository.contract.IMessageRepository] in-memory state.
 */
internal suspend fun clearIMMessageRepositoryState() {
    try {
        VChatCore.instance.messageRepository().onLogout()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Failed to clear IMMessageRepository in-memory state")
    }
}
