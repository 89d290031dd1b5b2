/*
 * Function object that submits a prepared UpdateFriendsReq to the OpenIM friendship manager,
 * reporting through the supplied callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UpdateFriendsReq

internal class UpdateFriendRemarkRequest(
    private val req: UpdateFriendsReq,
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().friendshipManager.updateFriendsReq(callback, req)
    }
}
