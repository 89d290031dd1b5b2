package com.meldatra.ui.utils

/** The chat a deep link opens: a single chat with a peer, or a group chat. */
sealed class ChatTarget {
    data class SingleChat(val peerUserId: String) : ChatTarget()
    data class GroupChat(val groupId: String) : ChatTarget()
}
