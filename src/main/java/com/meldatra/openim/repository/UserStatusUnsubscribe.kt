/*
 * Function object that unsubscribes the given user IDs from OpenIM online-status updates,
 * reporting through a string-typed callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class UserStatusUnsubscribe(
    private val userIDs: List<String>,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().userInfoManager.unsubscribeOnlineUsersStatus(callback, userIDs)
    }
}
