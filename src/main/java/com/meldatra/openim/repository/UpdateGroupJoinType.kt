package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupInfo
import timber.log.Timber

/**
 * Updates the group join type via the OpenIM SDK.
 *
 * @param groupId The ID of the group to update.
 * @param needVerification The new join type.
 */
suspend fun updateGroupJoinTypeRequest(groupId: Long, needVerification: Int) {
    // Only groupID and needVerification are set; every other GroupInfo field keeps its default.
    val groupInfo = GroupInfo().apply {
        groupID = groupId.toString()
        this.needVerification = needVerification
    }

    awaitOpenIM<String> { callback ->
        OpenIMClient.getInstance().groupManager.setGroupInfo(groupInfo, callback)
    }

    // Reached only after awaitOpenIM returns, so nothing is logged if it throws.
    Timber.d("IMGroupListRepository: updateGroupJoinType success, groupId=$groupId, needVerification=$needVerification")
}
