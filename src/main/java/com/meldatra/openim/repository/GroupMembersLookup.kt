package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupMembersInfo

/** 群成员信息查询接口 lambda：查询当前用户与目标用户在群中的成员信息。 */
internal class GroupMembersLookup(
    private val groupId: Long,
    private val session: IMGroupListRepository.MembershipSession,
    private val targetUserId: Long,
) : (OnBase<List<GroupMembersInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupMembersInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupMembersInfo(
            callback,
            groupId.toString(),
            listOf(session.userId, targetUserId.toString()).distinct(),
        )
    }
}
