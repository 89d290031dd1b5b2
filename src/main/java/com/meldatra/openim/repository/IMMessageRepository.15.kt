package com.meldatra.openim.repository

import com.google.gson.Gson
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.MultimediaSearchResult
import com.meldatra.core.repository.contract.SearchMessageResult
import com.meldatra.openim.bridge.CardMessageFactory
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.OpenIMImageMessageFactory
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.bridge.awaitOpenIMWithErrorDetail
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.SearchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Repository over the OpenIM SDK. historyRepository may be null, in which case both searches pass
 * a null session to readableMessages.
 */
class IMMessageRepository(
    private val historyRepository: IConversationHistoryRepository?,
) : IMessageRepository {

    override suspend fun searchMessagesByContent(
        keywordList: List<String>,
        conversationID: String,
        contentTypes: List<Int>,
        startTime: Long,
        endTime: Long,
    ): List<SearchMessageResult> = withContext(Dispatchers.IO) {
        // The session is read once, before the remote call, and the same value filters every
        // group.
        val session = historyRepository?.currentSession()
            val payload = Gson().toJson(
                mapOf(
                    "resultScope" to "messages",
                    "keywordList" to keywordList,
                    "keywordListMatchType" to 0,
                    "conversationID" to conversationID,
                    "contentTypes" to contentTypes,
                    "startTime" to startTime,
                    "endTime" to endTime,
                ),
            )
            val result = awaitOpenIMWithErrorDetail<SearchResult> { callback ->
                OpenIMClient.getInstance().messageManager.searchCloudMessages(payload, callback)
            }
            // This is computed before the null check below, so missing groups count as 0 here.
            // They are still rejected by the checkNotNull-style throw that follows.
            val returnedMessageCount = result.searchResultItems.orEmpty().sumOf { it.messageList?.size ?: 0 }
            // Only a single, non-paginated message-scope response is accepted.
            check(
                result.resultScope == "messages" &&
                    result.totalCount >= 0 &&
                    result.totalCount < 1001 &&
                    result.paginationMode == null &&
                    result.hasMore == null &&
                    result.nextCursor == null &&
                    result.previousCursor == null,
            ) { "Incompatible cloud message search response" }
            val groupedItems = result.searchResultItems
                ?: throw IllegalStateException("Missing cloud search groups")
            // The server total must equal the messages actually returned, e.g. groups of 3 and 2
            // messages need totalCount 5. Any mismatch throws instead of returning a partial
            // result.
            check(returnedMessageCount == result.totalCount) {
                "Cloud search total does not match returned messages"
            }
            // The owner ID is read once and shared by every mapped entity in this search.
            val ownerId = getOwnerIdString()
            groupedItems.map { item ->
                val conversationId = checkNotNull(item.conversationID)
                // An empty conversationID searches every conversation. Otherwise every returned
                // group must belong to the requested one.
                check(
                    conversationId.isNotBlank() &&
                        (conversationID.isEmpty() || conversationId == conversationID),
                ) { "Unexpected cloud search conversation" }
                val messages = checkNotNull(item.messageList)
                // Each group's own count must match its list before filtering. The result's
                // messageCount is taken after readableMessages, so it can be smaller than the
                // server's count.
                check(item.messageCount == messages.size) { "Cloud search group count mismatch" }
                val readableMessages = readableMessages(
                    session = session,
                    conversationID = conversationId,
                    messages = messages,
                )
                SearchMessageResult(
                    conversationID = conversationId,
                    showName = item.showName.orEmpty(),
                    faceURL = item.faceURL.orEmpty(),
                    messageCount = readableMessages.size,
                    messages = readableMessages.map { MessageMapper.toEntity(it, ownerId, conversationId) },
                    highlights = mapHighlightsFromItem(item),
                )
            }
        }

    override suspend fun searchMultimediaMessages(
        conversationID: String,
        messageTypes: List<Int>,
    ): MultimediaSearchResult = withContext(Dispatchers.IO) {
        val session = historyRepository?.currentSession()
        Timber.d("[MULTIMEDIA_DEBUG] searchMultimediaMessages: convID=$conversationID, types=$messageTypes")
        // Only OpenIMException becomes an errCode result. Any other exception propagates to the
        // caller.
        try {
            // Only one request is made, and no further pages are fetched.
            val result = awaitOpenIM<SearchResult> { callback ->
                OpenIMClient.getInstance().messageManager.searchMultimediaMessage(
                    conversationID, messageTypes, 0, 1000, 0, callback,
                )
            }
            // Unlike the content search, null groups or null message lists are treated as empty
            // here rather than rejected.
            val messages = result.searchResultItems.orEmpty().flatMap { it.messageList.orEmpty() }
            Timber.d(
                "[MULTIMEDIA_DEBUG] searchMultimediaMessages result: ${messages.size} messages, " +
                "totalCount=${result.totalCount}",
            )
            val ownerId = getOwnerIdString()
            val readableMessages = readableMessages(
                session = session,
                conversationID = conversationID,
                messages = messages,
            )
            val entities = readableMessages.map {
                MessageMapper.toEntity(it, ownerId, conversationID)
            }
            MultimediaSearchResult(messages = entities)
        } catch (e: OpenIMException) {
            Timber.e(e, "[MULTIMEDIA_DEBUG] searchMultimediaMessages failed: convId=$conversationID, errCode=${e.errCode}")
            MultimediaSearchResult(errCode = e.errCode)
        }
    }

    /**
     * These send methods do not switch dispatcher themselves. Message creation runs on the
     * caller's context.
     */
    override suspend fun sendAtMessage(
        conversationID: String, recvID: String, groupID: String,
        text: String, atUserIds: List<String>,
    ): ChatMessageEntity {
        val msg = OpenIMClient.getInstance().messageManager
            .createTextAtMessage(text, atUserIds, null, null)
        return sendAndMap(conversationID, msg, recvID, groupID)
    }

    override suspend fun sendAudioMessage(
        conversationID: String, recvID: String, groupID: String,
        audioPath: String, duration: Long,
    ): ChatMessageEntity {
        val msg = OpenIMClient.getInstance().messageManager
            .createSoundMessageFromFullPath(audioPath, duration)
        return sendAndMap(conversationID, msg, recvID, groupID)
    }

    override suspend fun sendCardMessage(
        conversationID: String,
        recvID: String,
        groupID: String,
        cardUserId: String,
        nickname: String,
        faceURL: String,
        virtualId: String?,
    ): ChatMessageEntity {
        val msg = CardMessageFactory.create(cardUserId, nickname, faceURL, virtualId)
        return sendAndMap(conversationID, msg, recvID, groupID)
    }

    override suspend fun sendEmojiMessage(
        conversationID: String, recvID: String, groupID: String,
        index: Int, data: String,
    ): ChatMessageEntity {
        val msg = OpenIMClient.getInstance().messageManager
            .createFaceMessage(index, data)
        return sendAndMap(conversationID, msg, recvID, groupID)
    }

    override suspend fun sendFileMessage(
        conversationID: String, recvID: String, groupID: String,
        filePath: String, fileName: String,
        onProgress: ((Long) -> Unit)?,
    ): ChatMessageEntity {
        val msg = OpenIMClient.getInstance().messageManager
            .createFileMessageFromFullPath(filePath, fileName)
        return sendAndMap(conversationID, msg, recvID, groupID, onProgress)
    }

    override suspend fun sendImageMessage(
        conversationID: String, recvID: String, groupID: String,
        imagePath: String,
        onProgress: ((Long) -> Unit)?,
    ): ChatMessageEntity {
        // A null result from the factory is turned into an exception, so callers never receive an
        // unsent message.
        val msg = OpenIMImageMessageFactory.createFromFullPath(imagePath)
            ?: throw IllegalStateException("SDK could not create image message")
        return sendAndMap(conversationID, msg, recvID, groupID, onProgress)
    }

    override suspend fun sendPreparedMessage(
        preparedMessage: Any,
        conversationID: String,
        recvID: String,
        groupID: String,
        onProgress: ((Long) -> Unit)?,
    ): ChatMessageEntity {
        // The contract takes Any, so any non-Message value is rejected here before anything is
        // sent.
        val msg = preparedMessage as? Message
            ?: throw IllegalArgumentException("preparedMessage must be an OpenIM Message")
        return sendAndMap(conversationID, msg, recvID, groupID, onProgress)
    }

}
