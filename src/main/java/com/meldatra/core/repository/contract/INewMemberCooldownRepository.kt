/*
 * Supplies server time in milliseconds, whether a server time sync succeeded, and a
 * platform-enabled check.
 */
package com.meldatra.core.repository.contract

interface INewMemberCooldownRepository {
    fun serverNowMs(): Long
    suspend fun syncServerTime(): Boolean
    suspend fun isPlatformEnabled(): Boolean
}
