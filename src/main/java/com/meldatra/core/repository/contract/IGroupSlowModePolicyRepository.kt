package com.meldatra.core.repository.contract

interface IGroupSlowModePolicyRepository {
    /**
     * Returns null when slow mode is not enabled; failures are thrown.
     */
    suspend fun load(): GroupSlowModeOptions?
}
