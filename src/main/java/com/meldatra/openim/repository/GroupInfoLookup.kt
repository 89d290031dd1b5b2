/*
 * Wraps a single-group info query as a function taking the SDK callback, sending the numeric group
 * ID as a one-element string list.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

/** 单个群信息查询接口 lambda。 */
internal class GroupInfoLookup(private val groupId: Long) : (OnBase<List<GroupInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(groupId.toString()))
    }
}
