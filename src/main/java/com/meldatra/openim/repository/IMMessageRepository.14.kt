package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.SearchMessageResult
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class IMMessageRepository(
    private val historyRepository: IConversationHistoryRepository?,
    private val checkSocketHealth: suspend () -> Unit,
) : IMessageRepository {
    private val sessionGeneration = AtomicLong()
    private val sendStateLock = Any()

    override suspend fun revokeMessage(
        conversationID: String,
        clientMsgID: String,
    ) {
        val manager = VChatCore.clientManager()
        val ownerId = manager.currentUserID
        val ownerEpoch = manager.sessionEpoch.value
        // User, epoch and generation are captured before any suspension so checkSession can
        // compare against them after each await.
        val generation = sessionGeneration.get()
        try {
            // A locally sent message without a server seq may indicate a stale socket
            withTimeoutOrNull(3_500) {
                val existing = readMessageStates(conversationID, listOf(clientMsgID))?.get(clientMsgID)
                if (existing?.isSendSuccess == true && existing.sendID == ownerId &&
                    existing.seq == 0L) {
                    checkSession(ownerId, manager, ownerEpoch, generation)
                    checkSocketHealth()
                }
            }

            // withTimeoutOrNull swallows its own timeout, so caller cancellation is rechecked here
            // before the server call.
            coroutineContext.ensureActive()

            checkSession(ownerId, manager, ownerEpoch, generation)

            awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance()
                    .messageManager
                    .revokeMessage(
                        callback,
                        conversationID,
                        clientMsgID,
                    )
            }

            // Holding sendStateLock makes the session check and suppressSendResult one step with
            // respect to other code that takes this lock.
            synchronized(sendStateLock) {
                checkSession(ownerId, manager, ownerEpoch, generation)
                suppressSendResult(clientMsgID)
            }
        } catch (e: OpenIMException) {
            // The session is rechecked before the OpenIM error is logged and rethrown.
            checkSession(ownerId, manager, ownerEpoch, generation)
            Timber.e(e, "revokeMessage failed: convID=$conversationID, clientMsgID=$clientMsgID")
            throw e
        }
    }

    // ==================== 消息搜索 ====================

    override suspend fun searchMessages(
        conversationID: String,
        keyword: String,
        pageIndex: Int,
        count: Int,
    ): List<SearchMessageResult> =
        withContext(Dispatchers.IO) {
            try {
                // Taken before the search so readableMessages filters against the session current
                // at query start.
                val historySession = historyRepository?.currentSession()
                val result =
                    awaitOpenIM<SearchResult> { callback ->
                        val searchParams = SearchParams().apply {
                            this.conversationID = conversationID
                            keywordList = listOf(keyword)
                            this.pageIndex = pageIndex
                            this.count = count
                        }
                        OpenIMClient.getInstance().messageManager.searchLocalMessages(
                            callback,
                            searchParams,
                        )
                    }

                val ownerId = getOwnerIdString()
                // A null item list yields an empty result.
                val searchItems = result.searchResultItems ?: return@withContext emptyList()

                searchItems.map { item ->
                    val convId = item.conversationID ?: ""
                    val highlightKeywords = mapHighlightsFromItem(item)
                    val matchedMessages = readableMessages(
                        historySession,
                        convId,
                        item.messageList ?: emptyList(),
                    )

                    SearchMessageResult(
                        conversationId = convId,
                        showName = item.showName ?: "",
                        faceURL = item.faceURL ?: "",
                        matchedCount = matchedMessages.size,
                        messages =
                            matchedMessages.map { m ->
                                MessageMapper.toEntity(m, ownerId, convId)
                            },
                        highlightKeywords = highlightKeywords,
                    )
                }
            } catch (e: OpenIMException) {
                Timber.e(e, "searchMessages failed: convId=$conversationID, keyword=$keyword")
                // Only OpenIM failures become an empty list, which looks the same as no matches;
                // other exceptions propagate.
                emptyList()
            }
        }

}
