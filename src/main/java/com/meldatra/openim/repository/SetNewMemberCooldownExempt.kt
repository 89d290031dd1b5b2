/*
 * Sets or clears a member's new-member cooldown exemption in a group, checking the membership
 * session before and after the request.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.SetGroupMemberInfo

suspend fun IMGroupListRepository.setNewMemberCooldownExemptRequest(
    groupId: Long,
    userID: String,
    exempt: Boolean
) {
    // Both require calls throw IllegalArgumentException for a group ID of zero or below, or a
    // blank user ID, before any session or network work.
    require(groupId > 0L)
    require(userID.isNotBlank())
    val session = membershipSession()
    checkMembershipSession(session)

    val param = SetGroupMemberInfo().apply {
        this.groupID = groupId.toString()
        this.userID = userID
        this.newMemberCooldownExempt = exempt
    }
    awaitOpenIM {
        OpenIMClient.getInstance().groupManager.setGroupMemberInfo(param, it)
    }

    // Checks again against the session captured before the request.
    checkMembershipSession(session)
}
