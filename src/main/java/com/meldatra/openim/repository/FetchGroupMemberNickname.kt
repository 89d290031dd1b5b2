/*
 * Looks up the current user's member record in the given group and returns its nickname, or an
 * empty string.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.bridge.awaitOpenIM

/**
 * 获取当前用户在群里的昵称；未查到时返回空字符串。
 */
suspend fun groupMemberNicknameRequest(groupId: Long): String {
    val myUserID = VChatCore.openIMClientManager.getCurrentUserID()
    return awaitOpenIM(GroupMemberNicknameLookup(groupId, myUserID))
        .firstOrNull()?.nickname ?: ""
}
