/*
 * Orders share targets by recentChatTime descending by swapping the arguments to compareValues.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 依最近聊天時間由新到舊排序的比較器
 */
class RecentChatTimeComparator : Comparator<ShareTarget> {
    override fun compare(
        s1: ShareTarget,
        s2: ShareTarget,
    ): Int = compareValues(s2.recentChatTime, s1.recentChatTime)
}
