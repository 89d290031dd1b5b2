/*
 * Mutes one group member for the given number of seconds via the OpenIM group manager, passing the
 * group ID as a string.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class MuteGroupMemberRequest(
    private val groupId: Long,
    private val userID: String,
    private val mutedSeconds: Long
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().groupManager
            .changeGroupMemberMute(callback, groupId.toString(), userID, mutedSeconds)
    }
}
