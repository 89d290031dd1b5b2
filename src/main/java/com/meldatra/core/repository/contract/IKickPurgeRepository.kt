package com.meldatra.core.repository.contract

import com.meldatra.core.kickpurge.KickPurgeOutcome

interface IKickPurgeRepository {
    suspend fun submit(
        groupId: String,
        targetUserId: String,
        requestId: String,
    ): Result<Unit>

    /**
     * A successful Result may still carry null.
     */
    suspend fun query(requestId: String): Result<String?>

    /**
     * Returns null rather than a failure when there is no outcome.
     */
    fun parseResultEvent(json: String): KickPurgeOutcome?
}
