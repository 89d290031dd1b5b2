/*
 * Answers the SessionSyncState questions from the repository's in-memory list, refresh timestamps
 * and session generation, plus one SDK row lookup. None of the methods changes repository state.
 */
package com.meldatra.openim.repository

import com.meldatra.core.utils.NativeRowState
import com.meldatra.core.utils.SessionSyncState
import com.meldatra.openim.bridge.awaitOpenIM

internal class RemovalProbe(
    private val repository: IMConversationRepository,
) : SessionSyncState {
    override fun isListed(conversationID: String): Boolean =
        repository._conversations.value.any { it.conversationID == conversationID }

    /**
     * This is null when no refresh was recorded or the telemetry clock gives no value. For
     * example, a refresh at 1000 with now at 4500 gives 3500.
     */
    override fun msSinceRefresh(): Long? =
        repository.lastRefreshAtMs?.let { then -> repository.telemetryNow()?.let { it - then } }

    override fun msSinceSyncFinished(): Long? =
        repository.lastSyncFinishedAtMs?.let { then -> repository.telemetryNow()?.let { it - then } }

    override suspend fun nativeState(conversationID: String): NativeRowState =
        when (
            val info = awaitOpenIM(RemovalProbeRowQuery(conversationID))
                .firstOrNull { it.conversationID == conversationID }
        ) {
            null -> NativeRowState.ABSENT
            else -> if (info.latestMsgSendTime > 0L) NativeRowState.VISIBLE else NativeRowState.TIME_ZERO
        }

    override fun sessionToken(): Long = repository.sessionGeneration.get()
}
