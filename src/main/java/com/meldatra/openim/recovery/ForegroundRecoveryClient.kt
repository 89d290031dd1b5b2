/*
 * Declares the session-scoped operations a foreground recovery client offers, and each call names
 * the session it expects to act on.
 */
package com.meldatra.openim.recovery

import kotlinx.coroutines.flow.StateFlow

interface ForegroundRecoveryClient {
    val session: StateFlow<RecoverySession?>
    suspend fun probe(expected: RecoverySession): SocketHealth
    suspend fun recover(expected: RecoverySession, timeoutMs: Long): Boolean
    fun reconnect(expected: RecoverySession)
    suspend fun background(expected: RecoverySession)
}
