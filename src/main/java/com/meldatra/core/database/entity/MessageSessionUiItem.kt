/*
 * Turns a stored conversation record into an immutable row model for a conversation list,
 * replacing a null name, avatar or preview with an empty string. Derived properties read the type
 * codes and counters so views don't interpret raw values, and legacyIds turns the string IDs into
 * a numeric pair.
 */
package com.meldatra.core.database.entity

/**
 * fromEntity never sets groupJoinApplyCount, so it stays 0 unless a caller passes it to the
 * constructor or to copy.
 */
data class MessageSessionUiItem(
    val conversationID: String,
    val conversationType: Int,
    val userID: String?,
    val groupID: String?,
    val name: String,
    val headImg: String,
    val displayMessage: String,
    val latestMsgContentType: Int?,
    val latestMsgSendTime: Long,
    val unreadCount: Int,
    val isPinned: Boolean,
    val recvMsgOpt: Int,
    val isNewConversation: Boolean,
    val groupAtType: Int,
    val draftText: String?,
    val draftTagName: String?,
    val isNotInGroup: Boolean,
    val latestMsgSenderNickname: String?,
    val latestMsgSendID: String? = null,
    val groupJoinApplyCount: Int = 0,
) {
    /** 是否群聊（conversationType=1 为单聊，其余为群聊） */
    val isGroup: Boolean get() = conversationType != 1

    /** 是否通知类会话（conversationType=4） */
    val isNotificationConversation: Boolean get() = conversationType == 4

    /** 是否有草稿 */
    val hasDraft: Boolean get() = !draftText.isNullOrBlank()

    /** 是否有 @ 提及（groupAtType > 0） */
    val hasAtMention: Boolean get() = groupAtType > 0

    /** 是否免打扰（recvMsgOpt > 0） */
    val isNotDisturb: Boolean get() = recvMsgOpt > 0

    /** 将 userID/groupID String 转为 Long，获取旧式双 ID */
    fun legacyIds(): Pair<Long, Long> {
        // The pair is (user, group) and only one side is filled, chosen by isGroup, so every type
        // except 1, including notification type 4, fills the group slot.
        return if (isGroup) {
            // A missing or non-numeric ID yields 0, so groupID "abc" gives (0, 0), the same as
            // having no ID.
            0L to (groupID?.toLongOrNull() ?: 0L)
        } else {
            (userID?.toLongOrNull() ?: 0L) to 0L
        }
    }

    companion object {
        /**
         * The nullable draft, sender and ID fields pass through unchanged, so callers must still
         * handle null for them.
         */
        fun fromEntity(entity: MessageSessionEntity) = MessageSessionUiItem(
            conversationID = entity.conversationID,
            conversationType = entity.conversationType,
            userID = entity.userID,
            groupID = entity.groupID,
            name = entity.showName.orEmpty(),
            headImg = entity.faceURL.orEmpty(),
            displayMessage = entity.latestMsgPreview.orEmpty(),
            latestMsgContentType = entity.latestMsgContentType,
            latestMsgSendTime = entity.latestMsgSendTime,
            unreadCount = entity.unreadCount,
            isPinned = entity.isPinned,
            recvMsgOpt = entity.recvMsgOpt,
            isNewConversation = entity.isNewConversation,
            groupAtType = entity.groupAtType,
            draftText = entity.draftText,
            draftTagName = entity.draftTagName,
            isNotInGroup = entity.isNotInGroup,
            latestMsgSenderNickname = entity.latestMsgSenderNickname,
            latestMsgSendID = entity.latestMsgSendID,
        )
    }
}
