/*
 * Fetches one group's info and returns its notification text, or null when missing or blank.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM

/**
 * 拉取群公告；没有或为空白时返回 null。
 */
suspend fun groupNotificationRequest(groupId: Long): String? {
    val groupInfo = awaitOpenIM(NotificationInfosRequest(groupId)).firstOrNull()
    return groupInfo?.notification?.takeIf { it.isNotBlank() }
}
