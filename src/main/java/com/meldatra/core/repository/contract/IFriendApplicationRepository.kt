/*
 * Contract for a cache of friend applications: Flow methods observe cached rows and counts, and
 * suspend methods refresh, change read state or status, or delete entries, most of them returning
 * Result<Unit>.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.FriendApplicationCacheEntity
import kotlinx.coroutines.flow.Flow

interface IFriendApplicationRepository {
    fun observeApplications(): Flow<List<FriendApplicationCacheEntity>>

    fun observePendingApplications(): Flow<List<FriendApplicationCacheEntity>>

    fun observeUnreadPendingApplications(): Flow<List<FriendApplicationCacheEntity>>

    fun observePendingCount(): Flow<Int>

    fun observeUnreadCount(): Flow<Int>

    /**
     * forceRefresh defaults to false, so callers that omit it do not ask for a forced refresh.
     */
    fun getApplications(forceRefresh: Boolean = false): Flow<List<FriendApplicationCacheEntity>>

    suspend fun refresh(): Result<Unit>

    suspend fun markAsRead(applicationId: Long): Result<Unit>

    suspend fun markAsUnread(applicationId: Long): Result<Unit>

    suspend fun markAllPendingAsRead(): Result<Unit>

    suspend fun updateStatus(
        applicationId: Long,
        status: Int,
    ): Result<Unit>

    suspend fun deleteApplication(applicationId: Long): Result<Unit>

    /**
     * One-shot counterparts of observePendingCount and observeUnreadCount that return a single Int
     * instead of a stream.
     */
    suspend fun getPendingCount(): Int

    suspend fun getUnreadCount(): Int

    suspend fun onLogout()
}
