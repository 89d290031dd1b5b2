package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

/**
 * Tie-breaker comparator that falls back to character type grouping when the primary
 * comparator returns 0.
 * 當主排序比較器返回 0 (如同時間) 時，以字符類型決勝負。
 */
internal class CharTypeTieComparator(
    private val primary: Comparator<FriendEntity>,
    private val model: FriendViewModel
) : Comparator<FriendEntity> {
    override fun compare(a: FriendEntity, b: FriendEntity): Int {
        val c = primary.compare(a, b)
        return if (c != 0) c else compareValues(
            model.charType(a.sortChar),
            model.charType(b.sortChar)
        )
    }
}
