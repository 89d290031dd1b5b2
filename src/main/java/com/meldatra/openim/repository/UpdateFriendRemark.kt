/*
 * Sets a remark on one friend through OpenIM, then reloads the repository's friend data from the
 * SDK for the current user.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.models.UpdateFriendsReq
import timber.log.Timber

internal suspend fun updateFriendRemark(
    friendUserId: Long,
    remark: String,
    repository: IMFriendRepository,
) {
    val req = UpdateFriendsReq().apply {
        // The SDK takes string IDs, so 42L is sent as "42".
        setFriendUserIDs(listOf(friendUserId.toString()))
        setRemark(remark)
    }
    awaitOpenIM(UpdateFriendRemarkRequest(req))
    Timber.d("IMFriendRepository: updateFriendRemark userId=%d, remark=%s success", friendUserId, remark)
    // If awaitOpenIM throws, the log line and this refresh are skipped and the exception reaches
    // the caller.
    repository.refreshFromSdk(VChatCore.instance.userId)
}
