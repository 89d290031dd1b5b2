/*
 * Function object that subscribes the given user IDs to OpenIM online-status updates; its callback
 * receives a list of UsersOnlineStatus.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UsersOnlineStatus

internal class UserStatusSubscribe(
    private val userIDs: List<String>,
) : (OnBase<List<UsersOnlineStatus>>) -> Unit {
    override fun invoke(callback: OnBase<List<UsersOnlineStatus>>) {
        OpenIMClient.getInstance().userInfoManager.subscribeUsersOnlineStatus(callback, userIDs)
    }
}
