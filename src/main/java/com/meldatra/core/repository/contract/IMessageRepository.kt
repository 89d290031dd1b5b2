/*
 * Declares the app's message store over the OpenIM SDK. Paged loads return a MessagePage, and its
 * cursor goes unchanged into the next call. Send methods return the app's ChatMessageEntity, and
 * the reconstruct methods return an SDK Message that has not been sent. Live changes arrive
 * through Flows. Some members have default bodies (emptyFlow, false or null), so an implementation
 * may leave them out, and callers then get no events or a negative answer.
 */
package com.meldatra.core.repository.contract

import android.net.Uri
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.openim.bridge.OpenIMException
import io.openim.android.sdk.models.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * OpenIM 消息仓库。
 *
 * 分页采用不透明游标：上层只需回传、不解析。
 */
interface IMessageRepository {

    // ── 查询 ─────────────────────────────────
    suspend fun loadMessages(
        conversationID: String,
        cursor: Any?,
        count: Int
    ): MessagePage

    /** 从指定锚点向“更新的消息”加载。 */
    suspend fun loadNewerMessages(
        conversationID: String,
        anchor: Any?,
        count: Int
    ): MessagePage

    /**
     * Returns a RecoveryMessagePage, not a MessagePage, so its result can't be used where
     * loadMessages' page is expected. The cursor is also typed Any?, so the compiler does not
     * check it.
     */
    suspend fun loadRecoveryMessages(
        conversationID: String,
        cursor: Any?,
        count: Int
    ): RecoveryMessagePage

    /** 以 [seq] 为中心加载前后各若干条消息。 */
    suspend fun getMessagesAroundSeqWithSync(
        conversationID: String,
        seq: Long,
        before: Int = 20,
        after: Int = 20
    ): MessagePage

    /**
     * Takes only a conversation ID, so it applies to the whole conversation and cannot target
     * single messages. It returns Unit, so it reports no count of what was marked.
     */
    suspend fun markAsRead(conversationID: String)

    // ── 搜索 ───────────────────────────────────────────────
    /** 按媒体类型搜索本地消息（图片/视频/文件批量查询） */
    suspend fun searchMultimediaMessages(
        conversationID: String,
        messageTypes: List<Int>
    ): MultimediaSearchResult

    // ── 发送 ───────────────────────────────────────────────
    suspend fun sendTextMessage(
        conversationID: String,
        recvID: String,
        groupID: String,
        text: String,
        ex: String? = "",
    ): ChatMessageEntity?

    suspend fun sendQuoteMessage(
        conversationID: String,
        recvID: String,
        groupID: String,
        text: String,
        quoteMsgClientId: String
    ): ChatMessageEntity?

    suspend fun sendAtMessage(
            conversationID: String,
            recvID: String,
            groupID: String,
            text: String,
            atUserIds: List<String>
    ): ChatMessageEntity

    /** 动画表情 */
    suspend fun sendEmojiMessage(
            conversationID: String,
            recvID: String,
            groupID: String,
            index: Int,
            data: String
    ): ChatMessageEntity

    /**
     * Image progress is a Long, but sendVideoMessage reports an Int, so one lambda cannot serve
     * both. The default null means no progress callback is given.
     */
    suspend fun sendImageMessage(
            conversationID: String,
            recvID: String,
            groupID: String,
            imagePath: String,
            onProgress: ((Long) -> Unit)? = null,
    ): ChatMessageEntity

    /**
     * Unlike the image, audio and file sends, this returns a nullable entity, so callers must
     * handle null. snapshotPath may also be null.
     */
    suspend fun sendVideoMessage(
            conversationID: String,
            recvID: String,
            groupID: String,
            videoPath: String,
            duration: Long,
            snapshotPath: String?,
            onProgress: ((Int) -> Unit)? = null,
    ): ChatMessageEntity?

    /**
     * 发送语音消息。
     */
    suspend fun sendAudioMessage(
            conversationID: String,
            recvID: String,
            groupID: String,
            audioPath: String,
            duration: Long
    ): ChatMessageEntity

    suspend fun sendFileMessage(
            conversationID: String,
            recvID: String,
            groupID: String,
            filePath: String,
            fileName: String,
            onProgress: ((Long) -> Unit)? = null,
    ): ChatMessageEntity

    /**
     * preparedMessage is typed Any, so any value compiles and the implementation decides what it
     * can send. A Message from the reconstruct methods below is one such value, because they build
     * a message without sending it.
     */
    suspend fun sendPreparedMessage(
            preparedMessage: Any,
            conversationID: String,
            recvID: String,
            groupID: String,
            onProgress: ((Long) -> Unit)? = null,
    ): ChatMessageEntity

    /**
     * 发送资料卡片
     */
    suspend fun sendCardMessage(
            conversationID: String,
            recvID: String,
            groupID: String,
            cardUserId: String,
            nickname: String,
            faceURL: String,
            virtualId: String?,
    ): ChatMessageEntity

    /**
     * 撤回消息。
     */
    suspend fun revokeMessage(conversationID: String, clientMsgID: String): Unit

    /**
     * 根据收藏、链接或外部文件构建一条消息实体，但不即时发送。
     */
    suspend fun reconstructFromFavorite(collect: Collect): Message
    suspend fun reconstructFromUrlItem(urlItem: UrlItem): Message
    /**
     * Takes an Android Uri, not a path, so both content and file URIs can be passed. Like the two
     * methods above, it returns an unsent Message.
     */
    suspend fun reconstructFromExternalFile(uri: Uri): Message

    /**
     * 批量转发选中的聊天记录（逐条）
     */
    suspend fun forwardChatMessages(
            items: List<ForwardMessageItem>,
            userIDs: List<String>,
            groupIDs: List<String>
    ): List<com.meldatra.core.entity.kotlin.ForwardTargetResult>

    /**
     * 聊天记录合并转发
     */
    suspend fun mergeForwardChatMessages(
            items: List<ForwardMessageItem>,
            userIDs: List<String>,
            groupIDs: List<String>
    ): List<com.meldatra.core.entity.kotlin.ForwardTargetResult>

    /**
     * The return type is non-null, so a miss can't be answered with null, as getOpenIMMessage
     * below can; the implementation must throw instead. This call also needs the conversation ID
     * and suspends, while getOpenIMMessage is a synchronous lookup by client ID alone.
     */
    suspend fun resolveNativeMessage(conversationID: String, clientMsgID: String): Message

    /** 按客户端消息 ID 取原生 OpenIM 消息。 */
    fun getOpenIMMessage(clientMsgID: String): Message?

    suspend fun sendTypingStatus(conversationID: String, recvID: String): Unit

    // ── 查询 ───────────────────────────────────────────────
    /** 查询消息发送状态。 */
    suspend fun queryMessageSendState(conversationID: String, clientMsgID: String): MessageSendState

    /**
     * 查询消息阅后即焚剩余时间。
     */
    suspend fun getLocalBurnReadTimes(conversationID: String, clientMsgIDs: List<String>): Map<String, Long>

    /**
     * 查询指定消息的已读状态；默认不支持，返回 null。
     */
    suspend fun readMessageStates(conversationID: String, clientMsgIDs: List<String>): Map<String, MessageSendState>? = null

    /**
     * 实况事件流。
     */
    fun observeNewMessages(conversationID: String): Flow<ChatMessageEntity>
    /**
     * Covers every conversation and tags each entity with a String. observeNewMessages, by
     * contrast, is narrowed by its conversationID argument.
     */
    fun observeAllNewMessages(): Flow<Pair<String, ChatMessageEntity>>

    /**
     * Emits one String per deletion and takes no conversation ID, so collectors see deletions from
     * all conversations and must filter them.
     */
    fun observeDeletedMessages(): Flow<String>

    /**
     * The default emptyFlow() sends no values and completes at once, so code waiting for a new
     * version is never triggered unless this is overridden.
     */
    fun observeDeletionLedgerVersion(): Flow<Long> = emptyFlow()

    /**
     * Same default: a per-conversation collector completes at once and never sees an invalidation.
     */
    fun observeRoomInvalidation(conversationID: String): Flow<Long> = emptyFlow()

    /**
     * Synchronous, and defaults to false, so without an override nothing counts as deleted in the
     * session.
     */
    fun isDeletedInSession(clientMsgID: String): Boolean = false

    /**
     * Suspending check keyed by conversation and message. Its default false likewise reports
     * nothing as removed locally.
     */
    suspend fun isRemovedLocally(conversationID: String, clientMsgID: String): Boolean = false

    /** 实况撤回事件流 */
    fun observeRevokedMessages(): Flow<RevokedMessageEvent>

    /**
     * 实况已读回执流
     */
    fun observeReadReceipts(): Flow<ReadReceiptEvent>

    @Throws(OpenIMException::class)
    suspend fun deleteMessage(conversationID: String, clientMsgID: String)

    /**
     * Takes the same arguments as deleteMessage and deleteMessageLocally, so calling the wrong one
     * still compiles.
     */
    suspend fun deleteMessageForEveryone(conversationID: String, clientMsgID: String)

    /** 仅删除本地消息。 */
    suspend fun deleteMessageLocally(conversationID: String, clientMsgID: String)

    // ── 转发 ─────────────────────────────────────────

    /**
     * @param messages 待转发的选中消息列表
     * @param userIDs 目标单聊用户 ID 列表
     * @param groupIDs 目标群聊组 ID 列表
     */
    suspend fun batchForwardMessages(
        messages: List<Any?>,
        userIDs: List<String>,
        groupIDs: List<String>,
    ): List<io.openim.android.sdk.models.BatchForwardSourceResult>

    /**
     * With the defaults, a call asks for page 1 with count 100. Pages here are numbered from 1,
     * not passed as an opaque cursor like the loads above.
     */
    suspend fun searchMessages(
        conversationID: String,
        keyword: String,
        pageIndex: Int = 1,
        count: Int = 100
    ): List<SearchMessageResult>

    /** 按关键词与内容类型在时间区间内搜索消息。 */
    suspend fun searchMessagesByContent(
        keywordList: List<String>,
        conversationID: String = "",
        contentTypes: List<Int> = listOf(101, 106, 114),
        startTime: Long = 0L,
        endTime: Long = 0L
    ): List<SearchMessageResult>

    /**
     * 注销时释放资源
     */
    suspend fun onLogout()

    /** 以远端 URL 创建并发送图片消息 */
    suspend fun createAndSendImageByURL(
        conversationID: String,
        recvID: String,
        groupID: String,
        sourceUrl: String,
        bigUrl: String,
        snapshotUrl: String,
        width: Int,
        height: Int,
        ex: String = ""
    ): ChatMessageEntity

    /** 以远端 URL 创建并发送文件消息 */
    suspend fun createAndSendFileByURL(
        conversationID: String,
        recvID: String,
        groupID: String,
        sourceUrl: String,
        fileName: String,
        fileSize: Long,
        ex: String = ""
    ): ChatMessageEntity

    /** 以远端视频链接与封面链接创建并发送视频消息 */
    suspend fun createAndSendVideoByURL(
        conversationID: String,
        recvID: String,
        groupID: String,
        videoUrl: String,
        snapshotUrl: String,
        duration: Long,
        videoSize: Long,
        ex: String = ""
    ): ChatMessageEntity

    /** 以远端音频链接创建并发送语音消息 */
    suspend fun createAndSendSoundByURL(
        conversationID: String,
        recvID: String,
        groupID: String,
        sourceUrl: String,
        duration: Long,
        dataSize: Long,
        ex: String = ""
    ): ChatMessageEntity

    /**
     * Maps two numeric IDs to a conversation ID string. The result is nullable, so callers must
     * handle a missing conversation.
     */
    suspend fun getConversationID(sessionId: Long, groupId: Long): String?
}
