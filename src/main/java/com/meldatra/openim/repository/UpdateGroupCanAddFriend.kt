/*
 * Sets whether members of a group may add each other as friends. It converts the permission value
 * to the SDK value through sdkValue and sends it with setGroupInfo.
 */
package com.meldatra.openim.repository

import com.meldatra.core.entity.kotlin.GroupMemberFriendPermission
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupInfo
import timber.log.Timber

suspend fun IMGroupListRepository.updateGroupCanAddFriendRequest(
    groupId: Long,
    permission: GroupMemberFriendPermission
) {
    val groupInfo = GroupInfo().apply {
        this.groupID = groupId.toString()
        // Only groupID and applyMemberFriend are assigned on this GroupInfo.
        this.applyMemberFriend = permission.sdkValue
    }
    awaitOpenIM {
        OpenIMClient.getInstance().groupManager.setGroupInfo(groupInfo, it)
    }
    // The log shows the permission's string form, not the sdkValue that was sent.
    Timber.d("IMGroupListRepository: updateGroupCanAddFriend success, groupId=$groupId, permission=$permission")
}
