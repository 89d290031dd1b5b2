package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupMembersInfo

/**
 * Fetches member info for every ID in batch with one SDK call; getGroupMemberNames caps batches at
 * 100.
 */
internal class GroupMembersLookup(
    private val groupId: Long,
    private val batch: List<String>,
) : Function1<OnBase<List<GroupMembersInfo>>, Unit> {
    override fun invoke(callback: OnBase<List<GroupMembersInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupMembersInfo(
            callback,
            groupId.toString(),
            batch,
        )
    }
}
