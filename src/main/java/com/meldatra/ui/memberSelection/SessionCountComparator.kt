/*
 * Orders ShareTarget items by their sessionMap count, highest first, with ids missing from the map
 * counted as zero.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 對話次數排序的 Comparator
 */
class SessionCountComparator<T>(
    private val sessionMap: Map<String, Long>
) : Comparator<Any?> {
    override fun compare(member1: Any?, member2: Any?): Int {
        val count1 = sessionMap[(member1 as ShareTarget).id.toString()] ?: 0L
        val count2 = sessionMap[(member2 as ShareTarget).id.toString()] ?: 0L
        // The arguments are swapped, so a member with count 5 sorts before one with count 2.
        return compareValues(count2, count1)  // 降序
    }
}
