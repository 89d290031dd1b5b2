/*
 * Changes one member's role level in a group through the OpenIM group manager, sending the numeric
 * group ID as a string.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.SetGroupMemberInfo
import timber.log.Timber

suspend fun IMGroupListRepository.setGroupMemberRoleRequest(
    groupId: Long,
    userID: String,
    roleLevel: Int
) {
    val param = SetGroupMemberInfo().apply {
        groupID = groupId.toString()
        this.userID = userID
        this.roleLevel = roleLevel
    }
    awaitOpenIM {
        OpenIMClient.getInstance().groupManager.setGroupMemberInfo(param, it)
    }
    // Nothing here catches errors from awaitOpenIM, so if it throws, the exception reaches the
    // caller and this log is skipped.
    Timber.d("IMGroupListRepository: setGroupMemberRole success, groupId=$groupId, userID=$userID, roleLevel=$roleLevel")
}
