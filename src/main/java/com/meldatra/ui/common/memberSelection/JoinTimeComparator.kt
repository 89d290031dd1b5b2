/*
 * Orders share targets by joinTime, largest first, so the most recently joined or added come
 * first.
 */
package com.meldatra.ui.common.memberSelection

import com.meldatra.core.entity.kotlin.ShareTarget

class JoinTimeComparator : Comparator<ShareTarget> {
    override fun compare(o1: ShareTarget, o2: ShareTarget): Int {
        val a = o1.joinTime
        val b = o2.joinTime
        // The arguments are swapped, so the order is descending.
        return compareValues(b, a)
    }
}
