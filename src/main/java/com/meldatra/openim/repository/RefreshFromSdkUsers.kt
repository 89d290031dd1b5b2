package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

/**
 * Singleton function that asks the OpenIM friendship manager for the friend list, reporting the
 * result through the given callback.
 */
internal object RefreshFromSdkUsers : (OnBase<List<UserInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<UserInfo>>) {
        OpenIMClient.getInstance().friendshipManager.getFriendList(callback, true)
    }
}
