/*
 * Defers to the previous comparator and breaks only its zero results by ascending seq; both
 * arguments must be Messages.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.models.Message

class LoadRecoveryMessagesSeqComparator<T>(
    private val previous: Comparator<Any>,
) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val preferred = previous.compare(a, b)
        return if (preferred == 0) {
            compareValues((a as Message).seq, (b as Message).seq)
        } else {
            preferred
        }
    }
}
