package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

/** 单个群信息查询接口 lambda。 */
internal class GroupInfoLookup(private val groupId: Long) : (OnBase<List<GroupInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        // The SDK queries by list, so a single ID is wrapped as one string.
        OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(groupId.toString()))
    }
}
