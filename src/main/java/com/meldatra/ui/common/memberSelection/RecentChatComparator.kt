/*
 * Orders share targets by their latest chat time from a map keyed by id string, newest first.
 */
package com.meldatra.ui.common.memberSelection

import com.meldatra.core.entity.kotlin.ShareTarget

class RecentChatComparator(
    private val map: Map<String, Long>,
) : Comparator<ShareTarget> {
    override fun compare(o1: ShareTarget, o2: ShareTarget): Int =
        compareValues(
            map[o2.id.toString()] ?: 0L,
            map[o1.id.toString()] ?: 0L,
        )
}
