/*
 * Pairs a conversation history owner ID with a numeric epoch value.
 */
package com.meldatra.core.repository.contract

data class ConversationHistorySession(
    val ownerId: String,
    val epoch: Long
)
