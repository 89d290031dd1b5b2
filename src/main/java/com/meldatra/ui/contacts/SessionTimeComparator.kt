/*
 * Orders friends by session time, newest first, by comparing b's time against a's; a friend
 * missing from the map counts as 0 and sorts last.
 */
package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

class SessionTimeComparator(private val sessionTimes: Map<String, Long>) : Comparator<FriendEntity> {
    override fun compare(
        a: FriendEntity,
        b: FriendEntity,
    ): Int {
        val ta = sessionTimes[b.userID] ?: 0L
        val tb = sessionTimes[a.userID] ?: 0L
        return compareValues(ta, tb)
    }
}
