package com.meldatra.ui.contacts

import com.meldatra.core.database.entity.FriendEntity

/**
 * Tie-breaker comparator that falls back to displayName comparison when the primary
 * comparator returns 0.
 * 當主排序比較器返回 0 (如同時間、同類型) 時，以 displayName 決勝負。
 */
internal class NameTieBreakComparator(
    private val primary: Comparator<FriendEntity>
) : Comparator<FriendEntity> {
    override fun compare(a: FriendEntity, b: FriendEntity): Int {
        val c = primary.compare(a, b)
        return if (c != 0) c else compareValues(a.displayName, b.displayName)
    }
}
