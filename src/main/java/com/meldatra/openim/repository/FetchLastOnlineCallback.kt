/*
 * Wraps one last-online lookup. Invoking it with an SDK callback asks userInfoManager for the
 * presence of every user id in its chunk.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.LastOnlineInfo

internal class FetchLastOnlineCallback(
    private val chunk: List<String>,
) : Function1<OnBase<List<LastOnlineInfo>>, Unit> {
    override fun invoke(callback: OnBase<List<LastOnlineInfo>>) {
        OpenIMClient.getInstance()
            .userInfoManager
            .getUsersLastOnline(callback, chunk)
    }
}
