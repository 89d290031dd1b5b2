package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.MessagePage
import com.meldatra.core.repository.contract.RecoveryMessagePage
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.Message
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Message repository backed by the OpenIM SDK.
 */
class IMMessageRepository(
    private val historyRepository: IConversationHistoryRepository? = null
) : IMessageRepository {

    private val _newMessages = MutableSharedFlow<Pair<String, ChatMessageEntity>>()

    private val _deletedMessages = MutableSharedFlow<String>()

    // One lock per conversation keeps recovery reads of the same conversation sequential.
    private val recoveryReadLocks = ConcurrentHashMap<String, Mutex>()

    override suspend fun loadRecoveryMessages(
        conversationID: String,
        cursor: Any?,
        count: Int
    ): RecoveryMessagePage {
        val session = historyRepository?.currentSession()
        val authInfo = VChatCore.openIMClientManager()
        val owner = authInfo.currentUserID
        // Owner and epoch are captured before waiting on the lock, so a logout or account switch
        // during the wait is detected afterwards.
        val pageEpoch = authInfo.sessionEpoch.value
        if (!authInfo.isLoggedIn || owner.isBlank()) {
            return RecoveryMessagePage(MessagePage(emptyList(), false, cursor, 10009))
        }
        // putIfAbsent makes racing callers share one mutex; a caller that loses the race drops its
        // own.
        val lock = recoveryReadLocks[conversationID]
            ?: Mutex().let { created ->
                recoveryReadLocks.putIfAbsent(conversationID, created) ?: created
            }
        lock.withLock {
            if (owner != authInfo.currentUserID || pageEpoch != authInfo.sessionEpoch.value) {
                return RecoveryMessagePage(MessagePage(emptyList(), false, cursor, 10009))
            }
            return try {
                // The SDK call runs to completion even if the caller is cancelled, so the lock
                // stays held until the call finishes. ensureActive then rethrows the cancellation.
                val result: AdvancedMessage = withContext(NonCancellable) {
                    fetchRecoveryResult(conversationID, cursor, count)
                }
                coroutineContext.ensureActive()
                // The session may change during the fetch, so a page fetched for another account
                // or epoch is discarded.
                if (owner != authInfo.currentUserID || pageEpoch != authInfo.sessionEpoch.value) {
                    return RecoveryMessagePage(MessagePage(emptyList(), false, cursor, 10009))
                }
                if (result.errCode != 0) {
                    Timber.w("loadRecoveryMessages incomplete: errCode=%d, %s", result.errCode, result.errMsg)
                }
                // A page with a nonzero errCode still returns whatever messages it holds.
                val messages = result.messageList ?: emptyList()
                val readableMessages = readableMessages(session, conversationID, messages)
                // The cursor comes from all readable messages, ordered by sendTime then seq,
                // before the status filter. Hidden messages therefore still advance paging.
                val nextCursor = readableMessages.minWithOrNull(
                    compareBy<Message> { it.sendTime }.thenBy { it.seq }
                )
                val visibleMessages = readableMessages.filter { it.status < 4 }

                val entities = visibleMessages.map { msg ->
                    cacheMessage(msg)
                    MessageMapper.toEntity(msg, owner, conversationID, burnDurationFor(owner, conversationID))
                }
                // On error the old cursor is kept, so a retry reads the same page. isEnd counts
                // only when errCode is 0.
                RecoveryMessagePage(
                    MessagePage(
                        entities,
                        result.errCode == 0 && result.isEnd,
                        if (result.errCode == 0) nextCursor else cursor,
                        result.errCode
                    ),
                    readableMessages.map { it.seq }.filter { it > 0L }.minOrNull() ?: 0L,
                    readableMessages.maxOfOrNull { it.seq } ?: 0L,
                    nextCursor?.clientMsgID.orEmpty()
                )
            } catch (error: CancellationException) {
                // Cancellation is rethrown rather than turned into an error page.
                throw error
            } catch (error: OpenIMException) {
                Timber.w("loadRecoveryMessages failed: errCode=%d, %s", error.errCode, error.message)
                RecoveryMessagePage(
                    MessagePage(emptyList(), false, cursor, error.errCode)
                )
            }
        }
    }

    override suspend fun markAsRead(conversationID: String) {
        if (conversationID.isBlank()) {
            Timber.w("markAsRead skipped: blank conversationID")
            return
        }
        try {
            awaitOpenIM { markAsReadRequest(conversationID) }
        } catch (e: OpenIMException) {
            // Failures are logged, not thrown to the caller.
            Timber.e(e, "markAsRead failed: convID=$conversationID")
        }
    }

    override suspend fun mergeForwardChatMessages(
        items: List<ForwardMessageItem>, userIDs: List<String>, groupIDs: List<String>
    ): Any = recordingForwardFailures(forwardFailureHandler()) {
        forwardChatSources(items, userIDs, groupIDs, merge = true)
    }

    override fun observeAllNewMessages(): Flow<Pair<String, ChatMessageEntity>> =
        _newMessages.asSharedFlow()

    override fun observeDeletedMessages(): Flow<String> = _deletedMessages

}
