/*
 * Asks the OpenIM group manager to remove one user from a group, wrapping that user in a
 * one-element list.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal class KickGroupMemberRequest(
    private val groupId: Long,
    private val userID: String
) : (OnBase<String>) -> Unit {
    override fun invoke(callback: OnBase<String>) {
        OpenIMClient.getInstance().groupManager
            .kickGroupMember(callback, groupId.toString(), listOf(userID), "")
    }
}
