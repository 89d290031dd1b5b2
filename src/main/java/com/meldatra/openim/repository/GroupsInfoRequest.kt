/*
 * Adapts a single numeric group ID to the OpenIM group-info query, which takes a list of string
 * IDs, and forwards the result callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

internal class GroupsInfoRequest(private val groupId: Long) :
    (OnBase<List<GroupInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        OpenIMClient.getInstance().groupManager
            .getGroupsInfo(callback, listOf(groupId.toString()))
    }
}
