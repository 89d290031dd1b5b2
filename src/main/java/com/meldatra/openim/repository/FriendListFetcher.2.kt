package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

/**
 * Stateless, so one shared object serves all callers; the flag is always false.
 */
private object FriendListFetcher : (OnBase<List<UserInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<UserInfo>>) {
        OpenIMClient.getInstance().friendshipManager.getFriendList(callback, false)
    }
}
