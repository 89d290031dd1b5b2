package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM

/**
 * 加入群组。
 *
 * @param groupID 要加入的群组 ID。
 * @param reason 加入原因。
 * @param joinSource 加入来源。
 * @return 加入请求返回的结果。
 */
suspend fun joinGroupRequest(
    groupID: String,
    reason: String,
    joinSource: Int
): String {
    // Returns whatever string the SDK passes to its success callback.
    return awaitOpenIM(JoinGroupRequest(groupID, reason, joinSource))
}
