package com.meldatra.ui.contacts.groupInvitation

import com.meldatra.openim.api.model.GroupInvitationDto

/**
 * currentTab uses the same role strings the adapter compares against.
 */
data class GroupInvitationListData(
    val receivedItems: List<GroupInvitationDto> = emptyList(),
    val sentItems: List<GroupInvitationDto> = emptyList(),
    /** Current tab role: "invitee" (received) or "inviter" (sent) */
    val currentTab: String = "invitee",
)
