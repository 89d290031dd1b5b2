/*
 * Sets a group's avatar URL through OpenIM's setGroupInfo and logs once the call returns.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupInfo
import timber.log.Timber

suspend fun IMGroupListRepository.updateGroupAvatarRequest(
    groupId: Long,
    faceURL: String
) {
    // Only groupID and faceURL are assigned. The URL is passed as given, with no check for an
    // empty string.
    val groupInfo = GroupInfo().apply {
        this.groupID = groupId.toString()
        this.faceURL = faceURL
    }
    awaitOpenIM {
        OpenIMClient.getInstance().groupManager.setGroupInfo(groupInfo, it)
    }
    Timber.d("IMGroupListRepository: updateGroupAvatar success, groupId=$groupId")
}
