package com.meldatra.core.call.domain.model

/**
 * Represents a pending call termination operation.
 *
 * @property operation The type of termination operation
 * @property invitation The invitation string associated with the call
 * @property roomID The room ID where the call was taking place
 * @property sessionId The session ID of the call
 * @property groupId The group ID, if any
 * @property createdAt Timestamp when the pending termination was created
 * @property retryCount Number of retry attempts made for this termination
 */
data class PendingCallTermination(
    val operation: TerminationOperation,
    val invitation: String,
    val roomID: String,
    val sessionId: Long,
    val groupId: Long? = null,
    val createdAt: Long,
    val retryCount: Int = 0
)
