package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupInfo

/**
 * Sets the slow-mode limit for the group.
 *
 * @param groupId The group ID to update.
 * @param limit The slow-mode limit.
 */
suspend fun IMGroupListRepository.updateGroupSlowModeRequest(groupId: Long, limit: Int) {
    // Throws IllegalArgumentException for a zero or negative groupId or a negative limit; a limit
    // of 0 is accepted.
    require(groupId > 0L && limit >= 0)

    // Captured once so the check after the call compares against this same session.
    val capturedSession = membershipSession()
    checkMembershipSession(capturedSession)

    val groupInfo = GroupInfo().apply {
        this.groupID = groupId.toString()
        this.slowModeLimit = limit
    }

    awaitOpenIM<String> { callback ->
        OpenIMClient.getInstance().groupManager.setGroupInfo(groupInfo, callback)
    }

    // Verify the session captured before the call is still valid.
    checkMembershipSession(capturedSession)
}
