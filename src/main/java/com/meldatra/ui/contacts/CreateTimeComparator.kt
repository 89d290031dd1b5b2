package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

/**
 * Orders newest createTime first.
 */
class CreateTimeComparator : Comparator<FriendEntity> {
    override fun compare(
        a: FriendEntity,
        b: FriendEntity,
    ): Int = compareValues(b.createTime, a.createTime)
}
