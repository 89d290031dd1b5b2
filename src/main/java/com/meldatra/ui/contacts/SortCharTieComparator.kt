package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

/**
 * Tie-breaker comparator that falls back to sortChar comparison when the primary
 * comparator returns 0.
 * 當主排序比較器返回 0 (如同類型) 時，以 sortChar 決勝負。
 */
internal class SortCharTieComparator(
    private val primary: Comparator<FriendEntity>
) : Comparator<FriendEntity> {
    override fun compare(a: FriendEntity, b: FriendEntity): Int {
        val c = primary.compare(a, b)
        return if (c != 0) c else compareValues(a.sortChar, b.sortChar)
    }
}
