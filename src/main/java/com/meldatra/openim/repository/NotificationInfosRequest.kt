/*
 * Runs the same single-group info query as GroupsInfoRequest; groupNotificationRequest reads the
 * notification from the first returned entry.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

internal class NotificationInfosRequest(private val groupId: Long) : (OnBase<List<GroupInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(groupId.toString()))
    }
}
