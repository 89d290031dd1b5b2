package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

/**
 * Orders newest createTime first.
 * Sorts by creation time in descending order (most recent first).
 * A "createTime" of 0 sorts to the end of the list.
 * 按創建時間降排序，創建時間為 0 者排最後。
 */
class CreateTimeComparator : Comparator<FriendEntity> {
    override fun compare(
        a: FriendEntity,
        b: FriendEntity,
    ): Int = compareValues(b.createTime, a.createTime) // createTime descending: most recent first
}
