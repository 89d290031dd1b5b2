/*
 * Holds one friend row for a selectable list, with chat and session identifiers.
 */
package com.meldatra.core.entity.kotlin

data class FriendItem(
    val id: Long,
    val name: String,
    val avatarUrl: String,
    val chatId: String,
    val sessionId: String,
    val mySessionId: String,
    val isSelected: Boolean = false
)
