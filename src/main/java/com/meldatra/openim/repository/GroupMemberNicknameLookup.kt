/*
 * Function object for awaitOpenIM that requests OpenIM member info for the single stored
 * currentUserID in the stored group, converting the group ID to a string.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupMembersInfo

internal class GroupMemberNicknameLookup(
    private val groupId: Long,
    private val currentUserID: String,
) : Function1<OnBase<List<GroupMembersInfo>>, Unit> {
    override fun invoke(callback: OnBase<List<GroupMembersInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupMembersInfo(
            callback,
            groupId.toString(),
            listOf(currentUserID),
        )
    }
}
