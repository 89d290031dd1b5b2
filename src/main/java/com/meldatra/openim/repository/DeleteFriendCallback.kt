/*
 * Wraps the deletion of one friend. Invoking it with an SDK callback passes the friend id, as a
 * decimal string, to deleteFriend.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class DeleteFriendCallback(
    private val friendUserId: Long,
) : Function1<OnBase<String>, Unit> {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().friendshipManager.deleteFriend(callback, friendUserId.toString())
    }
}
