/*
 * Fetches user info for the given user IDs through the OpenIM SDK user info manager, reporting the
 * results to the supplied callback.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

internal class ResolveCardUserInfoRequest(
    private val userIds: List<String>
) : Function1<OnBase<List<UserInfo>>, Unit> {
    override fun invoke(callback: OnBase<List<UserInfo>>) {
        OpenIMClient.getInstance().userInfoManager.getUsersInfo(callback, userIds)
    }
}
