package com.meldatra.core.utils

/**
 * Data-class equality compares every field, so two snapshots of one conversation with different
 * counts are unequal.
 */
data class RemovedConversation(
    /** Conversation id that should be removed. */
    val conversationID: String,
    /** Whether the conversation represents a group chat. */
    val isGroup: Boolean,
    /** Latest message send time of the conversation. */
    val latestMsgSendTime: Long,
    /** Unread count of the conversation. */
    val unreadCount: Int,
    /** Receive-message option of the conversation. */
    val recvMsgOpt: Int,
    /** True when a group conversation should be marked as not in group. */
    val isNotInGroup: Boolean,
)
