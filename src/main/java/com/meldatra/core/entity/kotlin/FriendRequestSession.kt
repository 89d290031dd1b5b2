/*
 * Pairs a user id with an epoch number for a friend-request session.
 */
package com.meldatra.core.entity.kotlin

data class FriendRequestSession(
    val userId: String,
    val epoch: Long
)
