package com.meldatra.core.database.entity

/**
 * One conversation row of the signed-in user ([ownerId]): peer or group, display name and avatar,
 * the latest message preview, unread/pin/mute state, the draft and the burn settings.
 * conversationType 1 is a single chat, 4 a notification conversation, the others group chats.
 */
data class MessageSessionEntity(
    val conversationID: String,
    val conversationType: Int,
    val userID: String? = null,
    val groupID: String? = null,
    val showName: String? = null,
    val faceURL: String? = null,
    val unreadCount: Int = 0,
    val latestMsgPreview: String? = null,
    val latestMsgContentType: Int? = null,
    val latestMsgSendTime: Long = 0L,
    val isPinned: Boolean = false,
    val recvMsgOpt: Int = 0,
    val draftText: String? = null,
    val draftTextTime: Long = 0L,
    val draftTagName: String? = null,
    val isNotInGroup: Boolean = false,
    val groupAtType: Int = 0,
    val isPrivateChat: Boolean = false,
    val burnDuration: Int = 0,
    val isNewConversation: Boolean = false,
    val ownerId: String,
    val latestMsgSenderNickname: String? = null,
    val latestMsgSendID: String? = null,
    val latestMsgSeq: Long? = null,
    val historyMinSeq: Long = 0L,
    /** The most a reply may hold; below zero, no limit (the room's input). */
    val maxAllowedWordsPerResponse: Int = -1,
    val hotelInfo: String? = null,
    /** Translation flags the room sets once per session (see BaseChatFragment's session-info collector). */
    var translateOn: Boolean? = null,
    var showTranslation: Boolean? = null,
) {
    val isGroup: Boolean get() = conversationType != 1

    val isNotificationConversation: Boolean get() = conversationType == 4

    /** Muted: new messages ring only when they mention the user. */
    fun isNotDisturb(): Boolean = recvMsgOpt > 0
}
