/*
 * Fetches the group applications received by the current user through awaitOpenIM, optionally
 * narrowed to a single group.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.models.GetGroupApplicationListAsRecipientReq
import io.openim.android.sdk.models.GroupApplicationInfo

internal suspend fun IMGroupListRepository.groupApplicationListRequest(groupId: Long?): List<GroupApplicationInfo> =
    awaitOpenIM(
        GroupApplicationListLookup(
            request = GetGroupApplicationListAsRecipientReq().apply {
                // A null groupId leaves the request's group IDs unset.
                if (groupId != null) setGroupIDs(listOf(groupId.toString()))
            },
        ),
    )
