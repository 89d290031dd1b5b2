/*
 * Pairs a member's presence with friend status; toOnlineState drops isFriend and copies the other
 * four fields into a FriendOnlineState.
 */
package com.meldatra.core.repository.contract

data class GroupMemberPresence(
    val userID: String,
    val isOnline: Boolean,
    val lastOnlineTime: Long,
    val lastOnlineCategory: Int,
    val isFriend: Boolean,
) {
    fun toOnlineState(): FriendOnlineState {
        return FriendOnlineState(
            userID = userID,
            isOnline = isOnline,
            lastOnlineTime = lastOnlineTime,
            lastOnlineCategory = lastOnlineCategory,
        )
    }
}
