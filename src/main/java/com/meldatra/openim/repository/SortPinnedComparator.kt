/*
 * Puts pinned sessions before unpinned ones, because comparing second to first ranks true ahead of
 * false.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MessageSessionEntity

internal class SortPinnedComparator : Comparator<MessageSessionEntity> {
    override fun compare(first: MessageSessionEntity, second: MessageSessionEntity): Int =
        second.isPinned.compareTo(first.isPinned)
}
