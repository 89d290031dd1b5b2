/*
 * Wraps an OpenIM user info request for one user id as a function that takes the callback
 * receiving the result.
 */
package com.meldatra.ui.user

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

private class PeerUserLookup(private val userId: String) : (OnBase<List<UserInfo>?>) -> Unit {
    override fun invoke(callback: OnBase<List<UserInfo>?>) {
        OpenIMClient.getInstance().userInfoManager.getUsersInfo(callback, listOf(userId))
    }
}
