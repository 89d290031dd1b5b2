/*
 * Orders share targets by joinTime descending, so the newest join sorts first.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 依加入時間由新到舊排序的比較器
 */
class JoinTimeComparator : Comparator<ShareTarget> {
    override fun compare(
        s1: ShareTarget,
        s2: ShareTarget,
    ): Int = compareValues(s2.joinTime, s1.joinTime)
}
