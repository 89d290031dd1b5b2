package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import timber.log.Timber

/**
 * 踢出群成员。
 *
 * @param groupId 群组 ID（Long）。
 * @param userID 要踢出的成员 ID。
 */
suspend fun kickGroupMemberRequest(groupId: Long, userID: String) {
    awaitOpenIM(KickGroupMemberRequest(groupId, userID))
    // Logs only after awaitOpenIM has returned for this request.
    Timber.d("IMGroupListRepository: kickGroupMember success, groupId=$groupId, userID=$userID")
}
