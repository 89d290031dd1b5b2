/*
 * Ranks searched users so that exact virtual-ID matches come first.
 */
package com.meldatra.ui.contacts.addFriend

import com.meldatra.openim.api.model.SearchedChatUser
import kotlin.comparisons.compareValues

/** 虚拟号与关键字（忽略大小写）相同的用户排在前面。 */
internal class VirtualIdMatchComparator(private val keyword: String) : Comparator<SearchedChatUser> {
    /**
     * The arguments are swapped so that true sorts before false; equal match status ties at 0.
     */
    override fun compare(o1: SearchedChatUser, o2: SearchedChatUser): Int {
        return compareValues(
            o2.virtualId.equals(keyword, ignoreCase = true),
            o1.virtualId.equals(keyword, ignoreCase = true),
        )
    }
}
