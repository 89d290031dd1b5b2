/*
 * Extends a given comparator with a tiebreak on latest message send time, newest first. The
 * earlier comparator decides whenever it returns nonzero.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MessageSessionEntity

internal class SortLatestComparator(
    private val previous: Comparator<MessageSessionEntity>,
) : Comparator<MessageSessionEntity> {
    override fun compare(first: MessageSessionEntity, second: MessageSessionEntity): Int {
        val next = previous.compare(first, second)
        return if (next == 0) {
            // The swapped arguments give descending order: times 200 and 100 yield -1, so the 200
            // row sorts first.
            second.latestMsgSendTime.compareTo(first.latestMsgSendTime)
        } else {
            next
        }
    }
}
