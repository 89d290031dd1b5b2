package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupInfo
import timber.log.Timber

/**
 * Updates the group notification via the OpenIM SDK.
 *
 * @param groupId The ID of the group to update.
 * @param notification The new notification text.
 */
suspend fun updateGroupNotificationRequest(groupId: Long, notification: String) {
    // Only groupID and notification are set; an empty string is passed through unchanged.
    val groupInfo = GroupInfo().apply {
        this.groupID = groupId.toString()
        this.notification = notification
    }

    awaitOpenIM<String> { callback ->
        OpenIMClient.getInstance().groupManager.setGroupInfo(groupInfo, callback)
    }

    // Logged only once awaitOpenIM returns normally.
    Timber.d("IMGroupListRepository: updateGroupNotification success, groupId=$groupId")
}
