package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

internal fun searchGroupsCallback(keyword: String): (OnBase<List<GroupInfo>>) -> Unit = { callback ->
    OpenIMClient.getInstance().groupManager.searchGroups(callback, listOf(keyword), false, true)
}
