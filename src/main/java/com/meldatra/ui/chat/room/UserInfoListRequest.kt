package com.meldatra.ui.chat.room

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

/**
 * Lambda wrapping the OpenIM getUsersInfo call for the room's session user.
 * Accepts the OnBase callback that receives the result.
 */
class UserInfoListRequest(private val model: BaseChatViewModel) : Function1<OnBase<List<UserInfo>>, Unit> {

    override fun invoke(callback: OnBase<List<UserInfo>>) {
        // Queries only the session user, passing its numeric ID as a string.
        OpenIMClient.getInstance().userInfoManager.getUsersInfo(callback, listOf(model.roomSessionId.toString()))
    }
}
