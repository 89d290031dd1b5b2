/*
 * Sets the signed-in user's nickname inside one group by building a member update keyed by group
 * and current user, then suspending on the SDK call before logging.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.SetGroupMemberInfo
import timber.log.Timber

/**
 * Updates the current user's group-specific nickname via the OpenIM SDK.
 */
suspend fun updateGroupMemberNicknameRequest(groupId: Long, nickname: String) {
    // The user is read at call time, so only the current account's nickname changes.
    val currentUserID = VChatCore.openIMClientManager.currentUserID
    
    val setInfo = SetGroupMemberInfo().apply {
        this.groupID = groupId.toString()
        this.userID = currentUserID
        this.nickname = nickname
    }

    awaitOpenIM<String> { callback ->
        OpenIMClient.getInstance().groupManager.setGroupMemberInfo(setInfo, callback)
    }

    // Reached only after the awaited call returns.
    Timber.d("IMGroupListRepository: updateGroupMemberNickname success, groupId=$groupId")
}
