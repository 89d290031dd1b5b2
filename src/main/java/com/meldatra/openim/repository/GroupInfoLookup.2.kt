package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

/**
 * Looks up a single group, sending its numeric ID as a one-element string list.
 */
internal class GroupInfoLookup(
    private val groupId: Long,
) : Function1<OnBase<List<GroupInfo>>, Unit> {
    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupsInfo(
            callback,
            listOf(groupId.toString()),
        )
    }
}
