/*
 * Function object for awaitOpenIM that asks the OpenIM group manager for one group's info, sending
 * the numeric ID as a one-element string list.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

internal class GroupDetailLookup(
    private val groupId: Long,
) : Function1<OnBase<List<GroupInfo>>, Unit> {
    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupsInfo(
            callback,
            listOf(groupId.toString()),
        )
    }
}
