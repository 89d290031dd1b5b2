/*
 * Converts the SDK's departed-member cleanup results into core values. An acceptance is kept only
 * when it matches the current request and is complete.
 */
package com.meldatra.openim.mapper

import com.meldatra.core.departedcleanup.DepartedCleanupAcceptance
import io.openim.android.sdk.models.DepartedMemberCleanupAcceptance
import io.openim.android.sdk.models.DepartedMemberCleanupCapability

internal object DepartedCleanupMapper {
    fun isAllowed(capability: DepartedMemberCleanupCapability?): Boolean? =
        capability?.isCleanupAllowed

    fun toAcceptance(
        raw: DepartedMemberCleanupAcceptance?,
        requestId: String,
    ): DepartedCleanupAcceptance? {
        // The result is null unless the acceptance is accepted and matches requestId. A blank
        // operationID, or a null or negative upperSeq, also gives null; an upperSeq of 0 is kept.
        if (raw?.accepted != true || raw.requestID != requestId) return null
        val operationId = raw.operationID?.takeIf { it.isNotBlank() } ?: return null
        val upperSeq = raw.upperSeq?.takeIf { it >= 0L } ?: return null
        return DepartedCleanupAcceptance(
            requestId = requestId,
            operationId = operationId,
            upperSeq = upperSeq,
        )
    }
}
