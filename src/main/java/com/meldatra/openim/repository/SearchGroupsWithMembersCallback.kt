package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.SearchGroupsWithMembersResult

internal fun searchGroupsWithMembersCallback(keyword: String): (OnBase<List<SearchGroupsWithMembersResult>>) -> Unit = {
    callback ->
    OpenIMClient.getInstance().groupManager.searchGroupsWithMembers(callback, listOf(keyword), true, true, true)
}
