/*
 * Wraps a group-member lookup as a function taking the SDK callback, so it can be built first and
 * run when invoked.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupMembersInfo

/**
 * The secondary constructor's distinct() sends one ID when the target is the session user, so "42"
 * and 42L give ["42"].
 */
internal class GroupMembersLookup(
    private val groupId: Long,
    private val batch: List<String>,
) : (OnBase<List<GroupMembersInfo>>) -> Unit {
    /** 群成员信息查询接口 lambda：查询当前用户与目标用户在群中的成员信息。 */
    constructor(
        groupId: Long,
        session: IMGroupListRepository.MembershipSession,
        targetUserId: Long,
    ) : this(groupId, listOf(session.userId, targetUserId.toString()).distinct())

    override fun invoke(callback: OnBase<List<GroupMembersInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupMembersInfo(
            callback,
            groupId.toString(),
            batch,
        )
    }
}
