/*
 * Exposes the joined-group-list query as a stateless singleton function that hands the given
 * callback to getJoinedGroupList.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

/** 已加入的群列表接口 lambda。 */
internal object JoinedGroupListCallback : (OnBase<List<GroupInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        OpenIMClient.getInstance().groupManager.getJoinedGroupList(callback)
    }
}
