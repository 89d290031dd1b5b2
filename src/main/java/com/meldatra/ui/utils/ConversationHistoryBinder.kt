/*
 * Binds one conversation-history session for a given owner, accepting it only within a short
 * window of epochs after the binder is built. Construction records the repository's current epoch
 * and tries the repository's current session straight away. Later calls to bindSnapshot or
 * tryBindSession retry until a session is bound or the binder disables itself. Once either
 * happens, every later call returns false.
 */
package com.meldatra.ui.utils

import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.ConversationHistoryState
import com.meldatra.core.repository.contract.IConversationHistoryRepository

class ConversationHistoryBinder internal constructor(
    private val history: IConversationHistoryRepository,
    private val ownerId: String
) {

    companion object {
        private const val GRACE_RETRY_COUNT = 3
    }

    private val startEpoch: Long = history.currentEpoch()
    var session: ConversationHistorySession? = null
        private set
    var isDisabled = false
        private set

    init {
        tryBindSession(history.currentSession())
    }

    fun bindSnapshot(snapshot: ConversationHistoryState): Boolean {
        if (session != null || isDisabled) return false
        if (ownerId.isBlank()) return false

        val elapsed = history.currentEpoch() - startEpoch
        if (elapsed !in 0 until GRACE_RETRY_COUNT) {
            isDisabled = true
            return false
        }

        return tryBindSession(snapshot.session)
    }

    fun tryBindSession(candidate: ConversationHistorySession?): Boolean {
        if (session != null || isDisabled) return false
        if (ownerId.isBlank()) return false
        if (candidate == null) return false
        if (candidate.ownerId != ownerId) {
            isDisabled = true
            return false
        }

        val elapsed = candidate.epoch - startEpoch
        // Window example: with startEpoch 10, epochs 10, 11 and 12 pass, while 9 or 13 disable the
        // binder for good.
        if (elapsed < 0 || elapsed >= GRACE_RETRY_COUNT) {
            isDisabled = true
            return false
        }

        // A candidate that passes every check but is no longer the repository's current session
        // returns false without disabling, so a later call can still bind.
        if (candidate != history.currentSession()) return false

        session = candidate
        return true
    }
}
