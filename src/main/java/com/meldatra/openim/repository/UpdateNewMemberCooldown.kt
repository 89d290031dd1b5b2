package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupInfo

/**
 * Sets the new-member cooldown for the group.
 *
 * @param groupId The group ID to update.
 * @param seconds The duration in seconds.
 */
suspend fun IMGroupListRepository.updateNewMemberCooldownRequest(groupId: Long, seconds: Int) {
    // Throws IllegalArgumentException if groupId <= 0 or seconds < 0; 0 seconds passes.
    require(groupId > 0L && seconds >= 0)

    // The same snapshot goes to both checks, so the second one compares against the session from
    // before the await.
    val capturedSession = membershipSession()
    checkMembershipSession(capturedSession)

    val groupInfo = GroupInfo().apply {
        this.groupID = groupId.toString()
        this.newMemberCooldownSeconds = seconds
    }

    awaitOpenIM<String> { callback ->
        OpenIMClient.getInstance().groupManager.setGroupInfo(groupInfo, callback)
    }

    // Verify the session captured before the call is still valid.
    checkMembershipSession(capturedSession)
}
