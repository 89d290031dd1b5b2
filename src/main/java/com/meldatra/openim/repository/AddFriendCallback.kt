/*
 * Wraps an OpenIM add-friend request. Invoking it with an SDK callback passes the friend id as a
 * decimal string, and passes the message, source group and virtual id unchanged.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class AddFriendCallback(
    private val friendUserId: Long,
    private val reqMessage: String,
    private val sourceGroupID: String,
    private val virtualId: String,
) : Function1<OnBase<String>, Unit> {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().friendshipManager.addFriend(
            callback,
            friendUserId.toString(),
            reqMessage,
            sourceGroupID,
            virtualId,
        )
    }
}
