package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupInfo
import timber.log.Timber

/**
 * Updates the group name via the OpenIM SDK.
 *
 * @param groupId The ID of the group to update.
 * @param groupName The new name for the group.
 */
suspend fun updateGroupNameRequest(groupId: Long, groupName: String) {
    // Only groupID and groupName are set on a fresh GroupInfo.
    val groupInfo = GroupInfo().apply {
        this.groupID = groupId.toString()
        this.groupName = groupName
    }

    awaitOpenIM<String> { callback ->
        OpenIMClient.getInstance().groupManager.setGroupInfo(groupInfo, callback)
    }

    // Logged only after awaitOpenIM returns without throwing.
    Timber.d("IMGroupListRepository: updateGroupName success, groupId=$groupId")
}
