/*
 * Holds a user ID, an online flag, a last online time and an integer category; equality compares
 * all fields.
 */
package com.meldatra.core.repository.contract

data class FriendOnlineState(
    val userID: String,
    val isOnline: Boolean,
    val lastOnlineTime: Long,
    val lastOnlineCategory: Int
)
