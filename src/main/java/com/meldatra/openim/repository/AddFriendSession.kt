/*
 * Sends a friend request and suspends until the SDK answers. It then reloads the friend list for
 * the current user, and an SDK failure throws before that reload.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.bridge.awaitOpenIM
import timber.log.Timber

internal suspend fun IMFriendRepository.addFriendSession(
    friendUserId: Long,
    reqMessage: String,
    sourceGroupID: String,
    virtualId: String,
) {
    awaitOpenIM<String>(AddFriendCallback(friendUserId, reqMessage, sourceGroupID, virtualId))
    Timber.d("IMFriendRepository: addFriend userId=$friendUserId success")
    refreshFromSdk(VChatCore.instance.currentUserId())
}
