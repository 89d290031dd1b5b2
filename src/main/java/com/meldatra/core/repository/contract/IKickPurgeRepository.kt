/*
 * Contract for kick-and-purge requests: submit by group, target and a caller-supplied request ID,
 * query later by that ID, or parse a JSON result event into a nullable outcome.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.kickpurge.KickPurgeCallResult
import com.meldatra.core.kickpurge.KickPurgeOutcome

interface IKickPurgeRepository {
    suspend fun submit(
        groupId: String,
        targetUserId: String,
        requestId: String,
    ): KickPurgeCallResult

    suspend fun query(requestId: String): KickPurgeCallResult

    fun parseResultEvent(json: String): KickPurgeOutcome?
}
