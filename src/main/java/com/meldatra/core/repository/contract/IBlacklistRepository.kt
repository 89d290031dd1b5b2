/*
 * Blacklist cache contract: refresh returns the entries or null, getBlacklist can force a refresh,
 * observeBlacklist and observeBlacklistCount stream changes, and entries can be removed by
 * blacklist ID or by blocked user ID.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.BlacklistCacheEntity
import kotlinx.coroutines.flow.Flow

interface IBlacklistRepository {
    suspend fun refresh(): List<BlacklistCacheEntity>?

    fun getBlacklist(forceRefresh: Boolean = false): Flow<List<BlacklistCacheEntity>>

    fun observeBlacklist(): Flow<List<BlacklistCacheEntity>>

    suspend fun isInBlacklist(blackUserId: Long): Boolean

    suspend fun addToBlacklist(
        blacklistId: Long,
        blackUserId: Long,
        blackUserNickName: String,
        blackUserHeadImg: String
    )

    suspend fun removeFromBlacklist(blacklistId: Long)

    suspend fun removeFromBlacklistByUserId(blackUserId: Long)

    suspend fun getBlacklistCount(): Int

    fun observeBlacklistCount(): Flow<Int>

    suspend fun onLogout()
}
