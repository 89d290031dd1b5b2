package com.meldatra.openim.repository

import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.repository.contract.AroundAnchorState
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.MessagePage
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.Message
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class IMMessageRepository(
    private val historyRepository: IConversationHistoryRepository?,
    private val sessionGeneration: AtomicLong,
    private val deletionLedger: DeletionLedger
) : IMessageRepository {

    private val messageCache = ConcurrentHashMap<String, Message>()

    // ==================== Deletion ====================


    override suspend fun deleteMessageLocally(conversationID: String, clientMsgID: String) {
        // Removes the message from the local store only, then drops any pending send result for it.
        try {
            awaitOpenIM { callback: OnBase<String> ->
                OpenIMClient.getInstance().messageManager.deleteMessageFromLocalStorage(
                    callback, conversationID, clientMsgID
                )
            }
            // Runs only after the local delete succeeds. If the SDK call throws, any pending send
            // result is kept.
            suppressSendResult(clientMsgID)
        } catch (e: OpenIMException) {
            Timber.e(e, "deleteMessageLocally failed: convID=$conversationID, clientMsgID=$clientMsgID")
            throw e
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override suspend fun forwardChatMessages(
        items: List<ForwardMessageItem>,
        userIDs: List<String>,
        groupIDs: List<String>
    ) = recordingForwardFailures({ e: Throwable -> Timber.e(e, "forwardChatMessages failed") }) {
        forwardChatSources(items, userIDs, groupIDs, merge = false)
    }

    override suspend fun getConversationID(sessionId: Long, groupId: Long): Result<String?> =
        getConversationIDFromSdk(sessionId, groupId)

    override suspend fun getLocalBurnReadTimes(
        conversationID: String,
        clientMsgIDs: List<String>
    ): Map<String, Long> {
        val ownerId = getOwnerIdString()
        // The generation and owner are captured before the timed block, so a logout or re-login
        // during the wait is detected and an empty map is returned.
        val generation = sessionGeneration.get()
        if (ownerId.isBlank() || conversationID.isBlank()) return emptyMap()
        // Blank IDs are dropped and duplicates collapse. If nothing remains, the cache is not
        // touched.
        val clientMsgIDSet = clientMsgIDs.filter(String::isNotBlank).toSet()
        if (clientMsgIDSet.isEmpty()) return emptyMap()

        return try {
            // Timing out after 3000 ms yields an empty map rather than an error.
            withTimeoutOrNull(3000L) {
                // Results belonging to a different login are discarded.
                if (sessionGeneration.get() != generation || getOwnerIdString() != ownerId) {
                    return@withTimeoutOrNull emptyMap<String, Long>()
                }
                // Only cached messages with a positive read time are reported. Unknown IDs are
                // omitted, not mapped to zero.
                clientMsgIDSet.mapNotNull { id ->
                    messageCache[id]?.attachedInfoElem?.hasReadTime?.takeIf { it > 0 }?.let { id to it }
                }.toMap()
            } ?: emptyMap()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the generic catch below does not swallow coroutine
            // cancellation.
            throw e
        } catch (e: Exception) {
            Timber.w("Burn read-time query failed for current conversation")
            emptyMap()
        }
    }

    override suspend fun getMessagesAroundSeqWithSync(
        conversationID: String,
        seq: Long,
        before: Int,
        after: Int
    ): MessagePage =
        withContext(Dispatchers.IO) {
            try {
                val session = historyRepository?.currentSession()
                val rawMessages = awaitOpenIM { callback: OnBase<List<Message>> ->
                    OpenIMClient.getInstance().messageManager.getMessagesAroundSeq(
                        callback, conversationID, seq, before, after
                    )
                }
                val owner = getOwnerIdString()
                // Messages with status 4 or above are not shown.
                val filtered = readableMessages(session, conversationID, rawMessages)
                    .filter { it.status < 4 }
                val entities = filtered.map { msg ->
                    cacheMessage(msg)
                    MessageMapper.toEntity(msg, owner, conversationID)
                }
                // NOT_LOCAL means the anchor seq is absent from the raw batch. REMOVED means it
                // came back but was dropped by readability or the status filter. PRESENT means it
                // survived both.
                val anchorState = when {
                    rawMessages.isEmpty() -> AroundAnchorState.NOT_LOCAL
                    rawMessages.none { it.seq == seq } -> AroundAnchorState.NOT_LOCAL
                    filtered.any { it.seq == seq } -> AroundAnchorState.PRESENT
                    else -> AroundAnchorState.REMOVED
                }
                MessagePage(
                    entities = entities,
                    isEnd = false,
                    lastMinSeq = rawMessages.lastOrNull(),
                    anchorState = anchorState
                )
            } catch (e: OpenIMException) {
                Timber.e(
                    e,
                    "getMessagesAroundSeqWithSync failed: convID=$conversationID, " +
                        "seq=$seq, errCode=${e.errCode}"
                )
                // The SDK error code is passed through, while non-SDK failures below use -1.
                MessagePage(entities = emptyList(), isEnd = false, lastMinSeq = null, errorCode = e.errCode)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "getMessagesAroundSeqWithSync unexpected error: convID=$conversationID, seq=$seq")
                MessagePage(entities = emptyList(), isEnd = false, lastMinSeq = null, errorCode = -1)
            }
        }

    /**
     * A cached message that is no longer readable is reported as absent.
     */
    override fun getOpenIMMessage(clientMsgID: String): Message? =
        messageCache[clientMsgID]?.takeIf(::rawReadable)

    override fun isDeletedInSession(clientMsgID: String): Boolean =
        deletionLedger.contains(getOwnerIdString(), clientMsgID)

    override suspend fun isRemovedLocally(conversationID: String, clientMsgID: String): Boolean {
        // Without a logged-in owner this answers false without calling the SDK. A timeout or
        // failure also answers false.
        if (getOwnerIdString().isBlank()) return false
        return try {
            withTimeoutOrNull(3000L) {
                awaitOpenIM { callback: OnBase<Boolean> ->
                    OpenIMClient.getInstance().messageManager.isMessageRemovedLocally(
                        callback, conversationID, clientMsgID
                    )
                }
            } ?: false
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w("Local removal check failed: clientMsgID=%s", clientMsgID)
            false
        }
    }

}
