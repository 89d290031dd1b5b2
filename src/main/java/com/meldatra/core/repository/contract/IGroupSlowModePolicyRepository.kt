package com.meldatra.core.repository.contract

interface IGroupSlowModePolicyRepository {
    /**
     * Failures come back inside Result, and no thrown exception is declared.
     */
    suspend fun load(): Result<Unit>
}
