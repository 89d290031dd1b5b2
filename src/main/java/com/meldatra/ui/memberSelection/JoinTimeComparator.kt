/*
 * Orders ShareTarget items by joinTime with the latest first, by passing member2 before member1 to
 * compareValues.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 加入時間排序的 Comparator
 */
class JoinTimeComparator<T> : Comparator<Any?> {
    override fun compare(member1: Any?, member2: Any?): Int {
        return compareValues((member2 as ShareTarget).joinTime, (member1 as ShareTarget).joinTime)  // 降序
    }
}
