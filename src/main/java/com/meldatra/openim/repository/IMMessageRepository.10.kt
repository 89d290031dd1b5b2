package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.MessagePage
import com.meldatra.core.utils.HistoryLoadTelemetryRuntime
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.Message
import java.util.concurrent.CancellationException

import timber.log.Timber

class IMMessageRepository(
    private val historyRepository: IConversationHistoryRepository?
) : IMessageRepository {
    override suspend fun loadMessages(
        conversationID: String,
        cursor: Any?,
        count: Int
    ): MessagePage {
        // The session is read once, before the await, so the whole page is filtered against that
        // one session even if it changes during the call.
        val session = historyRepository?.currentSession()
        Timber.d("[LOAD_DEBUG] loadMessages START: convID=$conversationID, cursor=${cursor != null}, count=$count")
        if (!VChatCore.loginState().isLoggedIn()) {
            Timber.d("[LOAD_DEBUG] not logged in, returning empty")
            // Not logged in and a blank owner id both give errCode 10009 with the cursor
            // unchanged.
            return MessagePage(messages = emptyList(), hasMore = false, nextCursor = cursor, errCode = 10009)
        }
        val ownerId = getOwnerIdString()
        if (ownerId.isBlank()) {
            Timber.d("[LOAD_DEBUG] ownerId blank, returning empty")
            return MessagePage(messages = emptyList(), hasMore = false, nextCursor = cursor, errCode = 10009)
        }

        // A cursor that is not a Message is passed to the SDK as null.
        val cursorMessage = cursor as? Message
        return try {
            Timber.d("[LOAD_DEBUG] calling getAdvancedHistoryMessageList...")
            val result = awaitOpenIM<AdvancedMessage> { callback ->
                OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageList(
                    callback,
                    conversationID,
                    cursorMessage,
                    count
                )
            }
            // A null list counts as empty. The unfiltered size is what telemetry records as
            // returnedCount.
            val rawMessages = result.messageList ?: emptyList()
            val messages = readableMessages(session, conversationID, rawMessages)

            Timber.d("[LOAD_DEBUG] getAdvancedHistoryMessageList returned: ${messages.size} messages, " +
                    "isEnd=${result.isEnd}, errCode=${result.errCode}")
            // Messages with status 4 or higher are left out of the page but still count for
            // nextCursor.
            val visibleMessages = messages.filter { it.status < 4 }
            val entities = visibleMessages.map { advanced ->
                cacheMessage(advanced)
                MessageMapper.toEntity(
                    advanced,
                    ownerId,
                    conversationID,
                    burnDurationFor(ownerId, conversationID)
                )
            }

            // 诊断：发送超时
            val stuckSending = entities.count { it.isSending }
            if (stuckSending > 0) {
                Timber.w("[SEND_TIMEOUT] loadMessages: $stuckSending messages still status=1 (pending) in convID=$conversationID")
            }

            // The cursor is taken from the readable list before the status filter, so hidden
            // messages still move paging back. Ties on sendTime are broken by seq.
            val nextCursor = messages.minWithOrNull(
                compareBy<Message> { it.sendTime }.thenBy { it.seq }
            )
            val pageErrCode = result.errCode
            if (pageErrCode == 0) {
                // The flag tells telemetry whether this was a paged load (cursor given) or the
                // first page.
                HistoryLoadTelemetryRuntime.markRecovered(conversationID, cursorMessage != null)
            } else {
                // An error code delivered in a successful callback is recorded with fromCallback =
                // true. A thrown OpenIMException below is recorded with false and a count of 0.
                recordHistoryFailure(
                    conversationID = conversationID,
                    cursor = cursorMessage,
                    fromCallback = true,
                    errCode = pageErrCode,
                    errMsg = result.errMsg,
                    returnedCount = rawMessages.size,
                    ownerId = ownerId
                )
            }
            MessagePage(
                messages = entities,
                hasMore = pageErrCode == 0 && result.isEnd,
                nextCursor = if (pageErrCode == 0) nextCursor else cursor,
                errCode = pageErrCode
            )
        } catch (e: OpenIMException) {
            Timber.e(e, "loadMessages failed: convID=$conversationID, errCode=${e.errCode}")
            recordHistoryFailure(
                conversationID = conversationID,
                cursor = cursor as? Message,
                fromCallback = false,
                errCode = e.errCode,
                errMsg = e.errMsg,
                returnedCount = 0,
                ownerId = ownerId
            )
            MessagePage(messages = emptyList(), hasMore = false, nextCursor = cursor, errCode = e.errCode)
        }
    }

    override suspend fun loadNewerMessages(
        conversationID: String,
        anchor: Any?,
        count: Int
    ): MessagePage {
        val session = historyRepository?.currentSession()
        Timber.d("[LOAD_DEBUG] loadNewerMessages START: convID=$conversationID, anchor=${anchor != null}, count=$count")
        if (!VChatCore.loginState().isLoggedIn()) {
            Timber.d("[LOAD_DEBUG] loadNewerMessages: not logged in, returning empty")
            return MessagePage(messages = emptyList(), hasMore = false, nextCursor = anchor, errCode = 10009)
        }
        val ownerId = getOwnerIdString()
        if (ownerId.isBlank()) {
            Timber.d("[LOAD_DEBUG] loadNewerMessages: ownerId blank, returning empty")
            return MessagePage(messages = emptyList(), hasMore = false, nextCursor = anchor, errCode = 10009)
        }
        return try {
            val anchorMessage = anchor as? Message
            Timber.d("[LOAD_DEBUG] calling getAdvancedHistoryMessageListReverse...")
            val result = awaitOpenIM<AdvancedMessage> { callback ->
                OpenIMClient.getInstance().messageManager.getAdvancedHistoryMessageListReverse(
                    callback,
                    conversationID,
                    anchorMessage,
                    count
                )
            }
            val rawMessages = result.messageList ?: emptyList()
            val messages = readableMessages(session, conversationID, rawMessages)
            Timber.d("[LOAD_DEBUG] getAdvancedHistoryMessageListReverse returned: ${messages.size} messages, " +
                    "isEnd=${result.isEnd}, errCode=${result.errCode}")
            val visibleMessages = messages.filter { it.status < 4 }
            val entities = visibleMessages.map { advanced ->
                cacheMessage(advanced)
                MessageMapper.toEntity(
                    advanced,
                    ownerId,
                    conversationID,
                    burnDurationFor(ownerId, conversationID)
                )
            }
            MessagePage(
                messages = entities,
                hasMore = result.errCode == 0 && result.isEnd,
                nextCursor = if (result.errCode == 0) messages.lastOrNull() else anchor,
                errCode = result.errCode
            )
        } catch (e: OpenIMException) {
            Timber.e(e, "loadNewerMessages failed: convID=$conversationID, errCode=${e.errCode}")
            MessagePage(messages = emptyList(), hasMore = false, nextCursor = anchor, errCode = e.errCode)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "loadNewerMessages unexpected error: convID=$conversationID")
            MessagePage(messages = emptyList(), hasMore = false, nextCursor = anchor, errCode = -1)
        }
    }

}
