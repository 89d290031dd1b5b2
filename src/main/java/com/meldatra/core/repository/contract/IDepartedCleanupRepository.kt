package com.meldatra.core.repository.contract

interface IDepartedCleanupRepository {
    suspend fun getCapability(groupId: String): OpenIMGroupPurgeCapability

    /**
     * All three IDs are Strings, unlike the Long IDs in IBlacklistRepository.
     */
    suspend fun purge(groupId: String, targetUserId: String, requestId: String)
}
