package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import timber.log.Timber

/**
 * 禁言群成员。
 *
 * @param groupId 群组 ID（Long）。
 * @param userID 要禁言的成员 ID。
 * @param mutedSeconds 禁言时长（秒）。
 */
suspend fun muteGroupMemberRequest(groupId: Long, userID: String, mutedSeconds: Long) {
    awaitOpenIM(MuteGroupMemberRequest(groupId, userID, mutedSeconds))
    // Logs only after awaitOpenIM has returned for this request.
    Timber.d("IMGroupListRepository: muteGroupMember success, groupId=$groupId, userID=$userID, seconds=$mutedSeconds")
}
