/*
 * Orders Messages by ascending sendTime; a non-Message argument fails its cast.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.models.Message

class LoadMessagesSendTimeComparator<T> : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int = compareValues((a as Message).sendTime, (b as Message).sendTime)
}
