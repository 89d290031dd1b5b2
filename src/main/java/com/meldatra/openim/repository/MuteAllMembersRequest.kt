/*
 * Sets or clears the group-wide mute for one group through the OpenIM group manager, converting
 * the numeric ID to a string.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class MuteAllMembersRequest(
    private val groupId: Long,
    private val isMute: Boolean
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().groupManager
            .changeGroupMute(callback, groupId.toString(), isMute)
    }
}
