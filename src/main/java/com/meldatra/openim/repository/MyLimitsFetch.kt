/*
 * Wraps the OpenIM user-info manager's own-limits request as a function that takes a string
 * callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

private val MyLimitsFetch: (OnBase<String>) -> Unit = { callback ->
    OpenIMClient.getInstance().userInfoManager.getMyLimits(callback)
}
