/*
 * Wraps the chat portal's group-invitation endpoints, each sent as a POST through
 * ChatPortalBridge, and keeps a local copy of received invitations. Accept and reject rewrite the
 * cached row's status once the server answers, and markInvitationsAsViewed adds the pending ids to
 * a viewed set. The unread count is derived from both flows, so it moves when either changes. The
 * copy is refilled on request or when older than a minute, and onLogout resets it.
 */
package com.meldatra.openim.repository

import android.os.SystemClock
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.openim.api.model.AcceptInvitationResponse
import com.meldatra.openim.api.model.CreateGroupInvitationRequest
import com.meldatra.openim.api.model.GroupInvitationDispatchContractException
import com.meldatra.openim.api.model.GroupInvitationDispatchResult
import com.meldatra.openim.api.model.GroupInvitationDto
import com.meldatra.openim.api.model.GroupInvitationListResponse
import com.meldatra.openim.api.model.GroupInvitationRole
import com.meldatra.openim.api.model.GroupInvitationStatus
import com.meldatra.openim.bridge.ChatPortalBridge
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update

/**
 * Group invitations through the chat portal: the received and sent lists, dispatching invitations
 * for a group, and the invitee's answers. Received invitations are cached so the contacts tab can
 * show how many pending ones the user has not seen yet.
 */
class GroupInvitationRepository(
    private val chatPortal: ChatPortalBridge,
) : IGroupInvitationRepository {

    /**
     * Filled either from page one of the invitee list (up to CACHE_PAGE_SIZE rows, any status) or
     * from a list a caller passes in.
     */
    private val inviteeCache = MutableStateFlow<List<GroupInvitationDto>>(emptyList())
    /**
     * Only grows through markInvitationsAsViewed; only onLogout empties it.
     */
    private val viewedIDs = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Elapsed-realtime time of the last fill; null means never filled, so the next stale check
     * refreshes.
     */
    @Volatile private var cachedAtMs: Long? = null

    /** Pending received invitations not yet seen in the list. */
    override fun observeUnreadCount(): Flow<Int> =
        combine(inviteeCache, viewedIDs) { items, viewed ->
            items.count { it.status == GroupInvitationStatus.PENDING && it.invitationID !in viewed }
        }.distinctUntilChanged()

    override suspend fun list(
        role: String,
        status: Int?,
        pageNumber: Int,
        showNumber: Int,
    ): GroupInvitationListResponse = chatPortal.call(
        "POST",
        PATH_LIST,
        ListRequest(role, status, pageNumber, showNumber),
        GroupInvitationListResponse::class.java,
    )

    /**
     * Invites [inviteeUserIDs] to [groupID]. Each invitee comes back in exactly one bucket: joined
     * directly, waiting in the invitation pool (one invitation id each), or waiting for an admin.
     */
    override suspend fun dispatch(groupID: Long, inviteeUserIDs: List<Long>): GroupInvitationDispatchResult {
        val requested = inviteeUserIDs.map { it.toString() }
        val result = chatPortal.call(
            "POST",
            PATH_CREATE,
            CreateGroupInvitationRequest(groupID = groupID.toString(), inviteeUserIDs = requested),
            GroupInvitationDispatchResult::class.java,
        )
        // Every id placed in any bucket, with duplicates kept so the check below can find them.
        val answered = result.directInviteeIDs + result.invitationInviteeIDs + result.awaitingAdminApprovalInviteeIDs
        // Each pooled invitee needs its own invitation id; two pooled invitees with one id throws.
        if (result.invitationIDs.size != result.invitationInviteeIDs.size) {
            throw GroupInvitationDispatchContractException("invitation ids do not match the pooled invitees")
        }
        // Throws when an answered id was not requested or appears twice, e.g. requested ["1","2"]
        // answered ["1","1"] gives size 2 against a set of 1. An invitee left out of every bucket
        // passes.
        if (!requested.containsAll(answered) || answered.size != answered.toSet().size) {
            throw GroupInvitationDispatchContractException("dispatch answered invitees that were not asked once")
        }
        return result
    }

    override suspend fun accept(invitationID: String): AcceptInvitationResponse {
        val response = chatPortal.call(
            "POST",
            PATH_ACCEPT,
            InvitationRequest(invitationID),
            AcceptInvitationResponse::class.java,
        )
        val status = if (response.awaitingAdminApproval) {
            GroupInvitationStatus.ACCEPTED_AWAITING_ADMIN
        } else {
            GroupInvitationStatus.ACCEPTED
        }
        // The row stays cached with its new status, so it stops counting as PENDING and the unread
        // count drops.
        updateCached(invitationID, status)
        return response
    }

    override suspend fun reject(invitationID: String) {
        // The cache changes only after the call returns, so a failure thrown here leaves the row
        // pending.
        chatPortal.callBase("POST", PATH_REJECT, InvitationRequest(invitationID))
        updateCached(invitationID, GroupInvitationStatus.REJECTED)
    }

    override suspend fun revoke(invitationID: String) {
        chatPortal.callBase("POST", PATH_REVOKE, InvitationRequest(invitationID))
    }

    /** Every pending received invitation counts as seen, here and on the server. */
    override suspend fun markInvitationsAsViewed() {
        // Server first, so a failing call marks nothing locally. Only ids pending in the cache
        // right now are added; invitations cached later still count as unread.
        chatPortal.callBase("POST", PATH_MARK_VIEWED, null)
        val pending = inviteeCache.value.filter { it.status == GroupInvitationStatus.PENDING }.map { it.invitationID }
        viewedIDs.update { it + pending }
    }

    override suspend fun refreshInviteeCache() {
        val page = list(GroupInvitationRole.INVITEE, null, 1, CACHE_PAGE_SIZE)
        refreshInviteeCacheWith(page.items)
    }

    override suspend fun refreshInviteeCacheIfStale() {
        // Read once so the null check and the age use the same value. Stamped at 10_000 ms, a call
        // at 70_001 ms refreshes; one at 70_000 does not.
        val at = cachedAtMs
        if (at == null || SystemClock.elapsedRealtime() - at > STALE_AFTER_MS) refreshInviteeCache()
    }

    override suspend fun refreshInviteeCacheWith(items: List<GroupInvitationDto>) {
        // Replaces the whole list but keeps the viewed set, so ids seen before stay seen.
        inviteeCache.value = items
        cachedAtMs = SystemClock.elapsedRealtime()
    }

    override suspend fun onLogout() {
        // The next user starts with no invitations, no seen ids and a refresh due.
        inviteeCache.value = emptyList()
        viewedIDs.value = emptySet()
        cachedAtMs = null
    }

    /**
     * Rewrites the status of every row with that id; an id not in the cache leaves the list
     * unchanged.
     */
    private fun updateCached(invitationID: String, status: Int) {
        inviteeCache.update { items ->
            items.map { if (it.invitationID == invitationID) it.copy(status = status) else it }
        }
    }

    private data class ListRequest(
        val role: String,
        val status: Int?,
        val pageNumber: Int,
        val showNumber: Int,
    )

    private data class InvitationRequest(val invitationID: String)

    private companion object {
        const val PATH_LIST = "/api/client/groups/invitations/list"
        const val PATH_CREATE = "/api/client/groups/invitations/create"
        const val PATH_ACCEPT = "/api/client/groups/invitations/accept"
        const val PATH_REJECT = "/api/client/groups/invitations/reject"
        const val PATH_REVOKE = "/api/client/groups/invitations/revoke"
        const val PATH_MARK_VIEWED = "/api/client/groups/invitations/mark_viewed"
        const val CACHE_PAGE_SIZE = 100
        const val STALE_AFTER_MS = 60_000L
    }
}
