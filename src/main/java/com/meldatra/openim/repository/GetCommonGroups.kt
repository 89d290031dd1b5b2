/*
 * Fetches one page of groups shared with another user from OpenIM and maps each SDK GroupInfo into
 * the app's CommonGroupsResult.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.CommonGroupsResult
import com.meldatra.openim.bridge.awaitOpenIM

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GetCommonGroupsResult

/**
 * 与 [targetUserID] 的共同群聊列表。
 */
internal suspend fun IMGroupListRepository.commonGroupsRequest(
    targetUserID: String,
    page: Int,
    pageSize: Int,
): CommonGroupsResult {
    val result = awaitOpenIM<GetCommonGroupsResult> { callback ->
        OpenIMClient.getInstance().groupManager.getCommonGroups(callback, targetUserID, page, pageSize)
    }
    // A missing total or group list from the SDK becomes 0 or an empty list, so the result always
    // holds a count and a list.
    val total = result.total ?: 0
    val commonGroups = result.groups?.map { groupInfoToCommonGroup(it) } ?: emptyList()
    return CommonGroupsResult(total = total, groups = commonGroups)
}
