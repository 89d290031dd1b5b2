/*
 * Three orders in which the friend list can be sorted.
 */
package com.meldatra.ui.contacts

enum class FriendSortOption {
    NAME,
    RECENTLY_CHAT,
    RECENTLY_ADDED
}
