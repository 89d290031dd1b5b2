/*
 * Holds invitee IDs in three separate lists, plus invitation IDs and a join-limit flag that
 * defaults to false.
 */
package com.meldatra.openim.api.model

data class GroupInvitationDispatchResult(
    val directInviteeIDs: List<String>,
    val invitationInviteeIDs: List<String>,
    val invitationIDs: List<String>,
    val awaitingAdminApprovalInviteeIDs: List<String>,
    val groupJoinLimitReached: Boolean = false
)
