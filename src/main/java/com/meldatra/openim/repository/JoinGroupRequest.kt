/*
 * Sends a join request with the given reason and join source to the OpenIM group manager, passing
 * the callback through.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class JoinGroupRequest(
    private val groupID: String,
    private val reason: String,
    private val joinSource: Int
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().groupManager.joinGroup(callback, groupID, reason, joinSource)
    }
}
