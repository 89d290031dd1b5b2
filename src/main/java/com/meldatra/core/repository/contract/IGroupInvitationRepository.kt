/*
 * Contract for group invitations: list pages by role and optional status, dispatch to invitees,
 * accept, reject or revoke by invitation ID, and keep an invitee cache alongside an unread-count
 * flow.
 */
package com.meldatra.core.repository.contract

import com.meldatra.openim.api.model.AcceptInvitationResponse
import com.meldatra.openim.api.model.GroupInvitationDispatchResult
import com.meldatra.openim.api.model.GroupInvitationDto
import com.meldatra.openim.api.model.GroupInvitationListResponse
import kotlinx.coroutines.flow.Flow

interface IGroupInvitationRepository {
    fun observeUnreadCount(): Flow<Int>

    /**
     * status defaults to null and paging to page 1 with 20 items per page.
     */
    suspend fun list(
        role: String,
        status: Int? = null,
        pageNumber: Int = 1,
        showNumber: Int = 20,
    ): GroupInvitationListResponse

    suspend fun dispatch(
        groupID: Long,
        inviteeUserIDs: List<Long>,
    ): GroupInvitationDispatchResult

    suspend fun accept(invitationID: String): AcceptInvitationResponse

    suspend fun reject(invitationID: String): Unit

    suspend fun revoke(invitationID: String): Unit

    suspend fun markInvitationsAsViewed(): Unit

    /**
     * Three ways to refresh the invitee cache: unconditionally, only when stale, or from items the
     * caller already fetched.
     */
    suspend fun refreshInviteeCache(): Unit

    suspend fun refreshInviteeCacheIfStale(): Unit

    suspend fun refreshInviteeCacheWith(items: List<GroupInvitationDto>): Unit

    suspend fun onLogout()
}
