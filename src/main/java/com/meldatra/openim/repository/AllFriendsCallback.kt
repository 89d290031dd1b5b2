/*
 * Stateless request for the whole friend list. Invoking it with an SDK callback calls
 * getFriendList with a fixed true flag.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo
import kotlin.jvm.functions.Function1

internal object AllFriendsCallback : Function1<OnBase<List<UserInfo>>, Unit> {
    override fun invoke(callback: OnBase<List<UserInfo>>) {
        OpenIMClient.getInstance().friendshipManager.getFriendList(callback, true)
    }
}
