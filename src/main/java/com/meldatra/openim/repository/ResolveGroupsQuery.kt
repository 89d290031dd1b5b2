/*
 * Looks up one group's info through the SDK's batch group call with a one-element list, as a
 * function object that takes the result callback.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

internal class ResolveGroupsQuery(
    private val groupId: String,
) : (OnBase<List<GroupInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupInfo>>) =
        OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(groupId))
}
