package com.meldatra.core.repository.contract

import com.meldatra.openim.api.model.GroupInvitationDto
import kotlinx.coroutines.flow.Flow

interface IGroupInvitationRepository {
    fun observeUnreadCount(): Flow<Int>

    /**
     * status defaults to null, and paging starts at page 1 with 20 items per page.
     */
    suspend fun list(
        role: String,
        status: Int? = null,
        pageNumber: Int = 1,
        showNumber: Int = 20,
    ): Result<GroupInvitationListResp>

    /**
     * groupID is a Long here while the invitee IDs are Strings.
     */
    suspend fun dispatch(
        groupID: Long,
        inviteeUserIDs: List<String>,
    ): Result<Unit>

    suspend fun accept(invitationID: String): Result<Unit>

    suspend fun reject(invitationID: String): Result<Unit>

    suspend fun revoke(invitationID: String): Result<Unit>

    suspend fun markInvitationsAsViewed(): Result<Unit>

    /**
     * This refreshes unconditionally; refreshInviteeCacheIfStale is the conditional variant.
     */
    suspend fun refreshInviteeCache(): Result<Unit>

    suspend fun refreshInviteeCacheIfStale(): Result<Unit>

    suspend fun refreshInviteeCacheWith(items: List<GroupInvitationDto>): Result<Unit>

    suspend fun onLogout()
}
