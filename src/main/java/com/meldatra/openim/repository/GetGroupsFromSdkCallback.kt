/*
 * Requests group info for one ID by wrapping it in a one-element list, so the callback receives a
 * list rather than a single group.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

private class GetGroupsFromSdkCallback(
    private val sourceId: String
) : (OnBase<List<GroupInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(sourceId))
    }
}
