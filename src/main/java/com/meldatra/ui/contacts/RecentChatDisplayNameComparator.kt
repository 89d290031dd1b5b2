/*
 * Uses the inner comparator's result when it is non-zero; otherwise it compares displayName
 * naturally, with null names ordered first.
 */
package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

class RecentChatDisplayNameComparator(private val inner: Comparator<FriendEntity>) : Comparator<FriendEntity> {
    override fun compare(
        a: FriendEntity,
        b: FriendEntity,
    ): Int {
        val r = inner.compare(a, b)
        if (r != 0) return r
        return compareValues(a.displayName, b.displayName)
    }
}
