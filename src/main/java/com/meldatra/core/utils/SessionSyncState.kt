package com.meldatra.core.utils

/**
 * What the conversation list knows at the moment a row disappeared, asked again after a delay to
 * tell a real loss from a row that comes back.
 */
interface SessionSyncState {
    /** True while the conversation is in the app's list. */
    fun isListed(conversationID: String): Boolean

    /** Time since the list was last refreshed; null when unknown. */
    fun msSinceRefresh(): Long?

    /** Time since the last sync finished; null when unknown. */
    fun msSinceSyncFinished(): Long?

    /** The row as the IM SDK's own store has it. */
    suspend fun nativeState(conversationID: String): NativeRowState

    /** Changes whenever the signed-in session changes. */
    fun sessionToken(): Long
}
