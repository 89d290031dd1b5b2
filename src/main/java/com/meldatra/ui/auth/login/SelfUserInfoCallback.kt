/*
 * Asks the OpenIM SDK singleton for the signed-in user's own profile. The result or error arrives
 * later through the given callback.
 */
package com.meldatra.ui.auth.login

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

internal object SelfUserInfoCallback : ((OnBase<UserInfo>) -> Unit) {
    override fun invoke(callback: OnBase<UserInfo>) {
        OpenIMClient.getInstance().userInfoManager.getSelfUserInfo(callback)
    }
}
