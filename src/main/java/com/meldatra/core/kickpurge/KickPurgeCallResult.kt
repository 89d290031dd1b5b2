package com.meldatra.core.kickpurge

/**
 * Result of a kick-purge submit or status query: the server's outcome, no outcome for the
 * request id, or a failed call with its error code (-1 when unclassified).
 */
sealed interface KickPurgeCallResult {
    data class Found(val outcome: KickPurgeOutcome) : KickPurgeCallResult
    data object Missing : KickPurgeCallResult
    data class Failed(val errCode: Int) : KickPurgeCallResult
}
