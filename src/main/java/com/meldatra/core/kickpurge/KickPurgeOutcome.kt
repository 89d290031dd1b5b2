/*
 * Carries a server result for one request, including whether the member was removed.
 */
package com.meldatra.core.kickpurge

data class KickPurgeOutcome(
    val requestId: String,
    val operationId: String,
    val state: KickPurgeState,
    val memberRemoved: Boolean?,
    val removedCount: Long,
    val retryable: Boolean,
    val revision: Long
)
