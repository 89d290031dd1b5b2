package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import timber.log.Timber

/**
 * 群聊全员禁言。
 *
 * @param groupId 群组 ID（Long）。
 * @param isMute 静音所有成员应设置为 true，取消静音应设置为 false。
 */
suspend fun muteAllGroupMembersRequest(groupId: Long, isMute: Boolean) {
    awaitOpenIM(MuteAllMembersRequest(groupId, isMute))
    // Logs only after awaitOpenIM has returned for this request.
    Timber.d("IMGroupListRepository: muteAllGroupMembers success, groupId=$groupId, isMute=$isMute")
}
