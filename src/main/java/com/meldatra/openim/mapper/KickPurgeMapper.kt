package com.meldatra.openim.mapper

import com.google.gson.Gson
import com.meldatra.core.kickpurge.KickPurgeOutcome
import com.meldatra.core.kickpurge.KickPurgeState
import io.openim.android.sdk.models.KickPurgeResult

/** Maps the SDK's kick-purge results and result events to [KickPurgeOutcome]. */
internal object KickPurgeMapper {
    private val gson = Gson()

    /**
     * Null unless the result answers [requestId], names an operation and carries a known state;
     * missing counts and flags are read as 0 and false, a missing memberRemoved stays null.
     */
    fun toOutcome(result: KickPurgeResult?, requestId: String): KickPurgeOutcome? {
        if (result == null || result.requestID != requestId) return null
        val operationId = result.operationID?.takeIf { it.isNotBlank() } ?: return null
        val state = KickPurgeState.entries.firstOrNull { it.value == result.state } ?: return null
        return KickPurgeOutcome(
            requestId = requestId,
            operationId = operationId,
            state = state,
            memberRemoved = result.memberRemoved,
            removedCount = result.removedCount ?: 0L,
            retryable = result.retryable ?: false,
            revision = result.revision ?: 0L,
        )
    }

    /** A kick-purge result event pushed by the server; null when it cannot be read. */
    fun parseResultEvent(json: String): KickPurgeOutcome? {
        val result = runCatching { gson.fromJson(json, KickPurgeResult::class.java) }.getOrNull()
            ?: return null
        return toOutcome(result, result.requestID ?: return null)
    }
}
