/*
 * Departed-member cleanup for a group: check capability, and purge one target user with a
 * caller-supplied request ID.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.departedcleanup.CapabilityResult
import com.meldatra.core.departedcleanup.DepartedCleanupResult

interface IDepartedCleanupRepository {
    suspend fun getCapability(groupId: String): CapabilityResult

    suspend fun purge(groupId: String, targetUserId: String, requestId: String): DepartedCleanupResult
}
