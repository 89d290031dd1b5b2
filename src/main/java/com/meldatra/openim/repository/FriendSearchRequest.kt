/*
 * Wraps an OpenIM friend search for one keyword as a function that takes a callback, so
 * awaitOpenIM can start it with its own OnBase.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.FriendInfo

internal class FriendSearchRequest(
    private val keyword: String,
) : (OnBase<List<FriendInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<FriendInfo>>) {
        OpenIMClient.getInstance().friendshipManager.searchFriends(
            callback,
            listOf(keyword),
            true,
            true,
            true,
        )
    }
}
