/*
 * Falls back to comparing sortChar strings, with nulls first, only when the inner comparator
 * returns zero.
 */
package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

class SortCharComparator(private val inner: Comparator<FriendEntity>) : Comparator<FriendEntity> {
    override fun compare(
        a: FriendEntity,
        b: FriendEntity,
    ): Int {
        val r = inner.compare(a, b)
        if (r != 0) return r
        return compareValues(a.sortChar, b.sortChar)
    }
}
