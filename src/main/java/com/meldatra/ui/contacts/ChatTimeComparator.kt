package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

/**
 * Compares friends by their last chat time (latest message send time) in descending order.
 * Friends with the most recent chat time appear first.
 * Friends without any chat history (sentinel time = 0) fall to the end.
 * This is the primary sort key for the "recently chat" ordering mode.
 *
 * 最近聊天時間降序比較器：最近聊天的好友排在最上面，無任何聊天紀錄排在最後面。
 *
 * latestTimes: userID -> latestMsgSendTime (from MessageSessionEntity)
 */
internal class ChatTimeComparator(
    private val latestTimes: Map<String, Long>
) : Comparator<FriendEntity> {
    override fun compare(a: FriendEntity, b: FriendEntity): Int {
        val ta = latestTimes[a.userID] ?: 0L
        val tb = latestTimes[b.userID] ?: 0L
        return compareValues(tb, ta) // 最新聊天時間降序
    }
}
