/*
 * Singleton function that asks the OpenIM SDK's friendship manager for the friend list; the result
 * arrives through the supplied callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

private object FriendListFetcher : Function1<OnBase<List<UserInfo>>, Unit> {

    override fun invoke(callback: OnBase<List<UserInfo>>) {
        OpenIMClient.getInstance().friendshipManager.getFriendList(callback, false)
    }
}
