/*
 * Turns an SDK conversation record into a local session row for the given owner. The
 * latest-message fields come from the conversation's latestMsg JSON string. toEntity parses that
 * string with the shared Gson instance and ignores a message whose seq lies below the
 * conversation's minSeq. It passes any other message to extractMessagePreview, which picks a text
 * or label by content type. Type 1400 goes on to extractOAPreview. Conversations with no ID, and
 * single chats whose peer is the owner, map to null.
 */
package com.meldatra.openim.mapper

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.utils.message.MentionParser
import com.meldatra.openim.bridge.OpenIMMentionBridge
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.Message
import timber.log.Timber

/**
 * Mapper: OpenIM ConversationInfo → MessageSessionEntity
 */
object ConversationMapper {

    /**
     * Built on first use and shared by extractOAPreview and toEntity.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * 从消息中提取 OA 消息预览文本
     */
    private fun extractOAPreview(message: Message): String {
        // 1. 嘗試從 defaultTips 取
        val defaultTips = message.notificationElem?.defaultTips
        // A non-blank defaultTips wins, so detail is parsed only when defaultTips is null or
        // blank.
        if (!defaultTips.isNullOrBlank()) return defaultTips

        // 2. 嘗試從 detail JSON 解析
        return try {
            val detail = message.notificationElem?.detail
            if (!detail.isNullOrBlank()) {
                // Any parse failure, a non-object result, or a missing, non-string or blank "text"
                // entry falls back to the placeholder.
                val parsed = gson.fromJson(detail, Map::class.java)
                ((parsed as? Map<*, *>)?.get("text") as? String)?.takeIf { it.isNotBlank() } ?: "[公告]"
            } else {
                "[公告]"
            }
        } catch (e: Exception) {
            "[公告]"
        }
    }

    /**
     * 從消息中提取最後一條消息預覽文本
     */
    internal fun extractMessagePreview(message: Message): String {
        return when (message.contentType) {
            101 -> message.textElem?.content ?: ""
            102 -> "[圖片]"
            103 -> "[語音]"
            104 -> "[影片]"
            105 -> message.fileElem?.fileName?.let { "[檔案] $it" } ?: "[檔案]"
            106 -> {
                // The bare return exits extractMessagePreview itself, so a missing at-text element
                // yields "".
                val atText = message.atTextElem ?: return ""
                val atAllTag = OpenIMMentionBridge.getAtAllTag()
                val text = atText.text ?: ""
                val atUserList = atText.atUserList ?: emptyList()
                // Drops entries with a blank ID or nickname, and the at-all entry even when its ID
                // is wrapped in quotes. With a duplicate ID, associate keeps the last nickname.
                val atUsersInfo = (atText.atUsersInfo ?: emptyList())
                    .filter { !it.atUserID.isNullOrBlank() && !it.groupNickname.isNullOrBlank() }
                    .filter { it.atUserID.removeSurrounding("\"") != atAllTag }
                val nicknameMap = atUsersInfo.associate { it.atUserID to it.groupNickname }
                val segments = MentionParser.parse(text, atUserList, nicknameMap)
                segments.text
            }
            108 -> "[名片]"
            115 -> "[表情]"
            114 -> {
                // 引用消息：只显示回复内容，不显示被引用的原消息
                message.quoteElem?.text ?: ""
            }
            1701 -> "[閱後即焚]"
            1201 -> "[通知]"
            // The 1400 and 1519 branches sit before the range check, so 1519 gets its own label
            // while 1401 or 1600 fall to "[通知]" and "[訊息]".
            1400 -> extractOAPreview(message)
            // Group Announcement: show "[群公告]" instead of the raw announcement text
            1519 -> "[群公告]"
            in 1401..1599 -> "[通知]"  // 其餘 OA 通知類型 fallback
            else -> "[訊息]"
        }
    }

    /**
     * 將 OpenIM ConversationInfo 映射為 MessageSessionEntity
     *
     * @param ownerId 當前登入用戶 ID
     * @return Entity，如果映射失敗返回 null
     */
    fun toEntity(conv: ConversationInfo, ownerId: String): MessageSessionEntity? {
        val convType = conv.conversationType
        // A conversation with no ID yields null.
        val convId = conv.conversationID ?: return null

        // Single chat: exclude conversations where the peer IS the logged-in user
        // (self-conversation).
        if (convType == 1 && conv.userID == ownerId) {
            return null
        }

        // Parse latestMsg JSON (string field from SDK)
        var lastMsgPreview: String? = null
        var lastMsgType: Int? = null
        var senderName: String? = null
        var senderId: String? = null
        var lastMsgSeq: Long? = null
        var lastMsgSendTime = conv.latestMsgSendTime

        // When latestMsg is null or blank, every latest-message field stays null and the send time
        // comes only from the conversation.
        if (!conv.latestMsg.isNullOrBlank()) {
            val latestMessage = try {
                gson.fromJson(conv.latestMsg, Message::class.java)
            } catch (e: JsonSyntaxException) {
                // Only JsonSyntaxException is caught here; the message fields then stay null.
                Timber.w(e, "ConversationMapper: Failed to parse latestMsg JSON")
                null
            }

            if (latestMessage != null) {
                // Skip a latest message that lies below the conversation's minSeq
                val shouldSkip = latestMessage.seq > 0 && latestMessage.seq < conv.minSeq

                if (!shouldSkip) {
                    lastMsgType = latestMessage.contentType
                    lastMsgPreview = extractMessagePreview(latestMessage)
                    senderName = latestMessage.senderNickname
                    senderId = latestMessage.sendID
                    // A seq of 0 or less is stored as null.
                    lastMsgSeq = latestMessage.seq.takeIf { it > 0 }
                    // The conversation's own send time is kept when it is positive; otherwise the
                    // parsed message's sendTime is used.
                    if (lastMsgSendTime <= 0) {
                        lastMsgSendTime = latestMessage.sendTime
                    }
                }
            }
        }

        // A negative minSeq is stored as 0, for example -1 becomes 0.
        return MessageSessionEntity(
            conversationID = convId,
            conversationType = convType,
            userID = conv.userID,
            groupID = conv.groupID,
            showName = conv.showName,
            faceURL = conv.faceURL,
            unreadCount = conv.unreadCount,
            latestMsgPreview = lastMsgPreview,
            latestMsgContentType = lastMsgType,
            latestMsgSendTime = lastMsgSendTime,
            isPinned = conv.isPinned,
            recvMsgOpt = conv.recvMsgOpt,
            draftText = conv.draftText,
            draftTextTime = conv.draftTextTime,
            isNotInGroup = conv.isNotInGroup,
            groupAtType = conv.groupAtType,
            isPrivateChat = conv.isPrivateChat,
            burnDuration = conv.burnDuration,
            isNewConversation = conv.isNewConversation,
            ownerId = ownerId,
            latestMsgSenderNickname = senderName,
            latestMsgSendID = senderId,
            latestMsgSeq = lastMsgSeq,
            historyMinSeq = conv.minSeq.coerceAtLeast(0)
        )
    }
}
