/*
 * Wraps the OpenIM user-info manager's request for the current user's own info as a function
 * taking a UserInfo callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

private val SelfUserInfoFetch: (OnBase<UserInfo>) -> Unit = { callback ->
    OpenIMClient.getInstance().userInfoManager.getSelfUserInfo(callback)
}
