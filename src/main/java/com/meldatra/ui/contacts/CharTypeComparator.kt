/*
 * Wraps another friend comparator and, only when it reports a tie, orders by the view model's
 * charType of each sortChar, with lower category numbers first.
 */
package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

class CharTypeComparator(private val inner: Comparator<FriendEntity>,private val model: ContactsViewModel) : Comparator<FriendEntity> {
    override fun compare(
        a: FriendEntity,
        b: FriendEntity,
    ): Int {
        var r = inner.compare(a, b)
        if (r == 0) {
            r = compareValues(
                model.charType(a.sortChar),
                model.charType(b.sortChar)
            )
        }
        return r
    }
}
