package com.meldatra.openim.repository

import android.net.Uri
import android.webkit.MimeTypeMap
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.MessageSendState
import com.meldatra.core.repository.contract.ReadReceiptEvent
import com.meldatra.core.repository.contract.RevokedMessageEvent
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.OpenIMImageMessageFactory
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

class IMMessageRepository : IMessageRepository {

    /**
     * There is no replay or buffer, so emitting suspends until current collectors take the value,
     * and a later collector never sees earlier messages.
     */
    private val _newMessages = MutableSharedFlow<Pair<String, ChatMessageEntity>>()
    override fun observeNewMessages(conversationID: String): Flow<ChatMessageEntity> {
        return _newMessages.filter { it.first == conversationID }.map { it.second }
    }
    private val _readReceipts = MutableSharedFlow<ReadReceiptEvent>()
    private val _revokedMessages = MutableSharedFlow<RevokedMessageEvent>()
    private val globalInvalidation = MutableStateFlow(0L)

    private val sessionGeneration = AtomicLong()
    private val sendStateLock = Any()
    private val activeNativeSends = ConcurrentHashMap<String, NativeSendAttempt>()
    private val suppressedSendIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val deletionLedger = DeletionLedger()
    private val ledgerVersion = MutableStateFlow(0L)
    private val pendingSuppress: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val quoteClearRevisions = ConcurrentHashMap<String, Long>()
    private val messageCache = ConcurrentHashMap<String, Message>()
    private val convIdCache = ConcurrentHashMap<Triple<String, Long, Long>, String>()
    private val burnDurations = object : LinkedHashMap<String, Int>() {}

    override fun observeDeletionLedgerVersion(): Flow<Long> = ledgerVersion

    override fun observeRevokedMessages(): Flow<RevokedMessageEvent> = _revokedMessages

    override fun observeReadReceipts(): Flow<ReadReceiptEvent> = _readReceipts

    override fun observeRoomInvalidation(conversationID: String): Flow<Long> {
        // combine emits only once all three sources have a value, and after that it emits on every
        // change of any of them. distinctUntilChanged drops emissions whose sum is unchanged.
        return combine(
            roomInvalidation(conversationID),
            globalInvalidation,
            OpenIMEventHub.messageDropVersion,
        ) { invalidation, global, dropVersion -> invalidation + global + dropVersion }
            .distinctUntilChanged()
    }

    /**
     * Logout cleanup: bumps the session generation and clears per-session caches.
     */
    override suspend fun onLogout() {
        // Logout clears under the same lock that query results are checked in, so a result is
        // either rejected by the new generation or fully cached before the clear.
        synchronized(sendStateLock) {
            // Queries still in flight hold the old generation and will report SessionUnavailable
            // or null when they finish.
            sessionGeneration.incrementAndGet()
            messageCache.clear()
            quoteClearRevisions.clear()
            suppressedSendIds.clear()
            activeNativeSends.clear()
            deletionLedger.clear()
            pendingSuppress.clear()
        }
        convIdCache.clear()
        // burnDurations is a plain LinkedHashMap, so it is guarded by its own monitor rather than
        // sendStateLock.
        synchronized(burnDurations) {
            burnDurations.clear()
        }
    }

    override suspend fun queryMessageSendState(
        conversationID: String,
        clientMsgID: String,
    ): MessageSendState {
        val ownerId = getOwnerIdString()
        val generation = sessionGeneration.get()
        // With no owner, the query is skipped and no SDK call is made.
        if (ownerId.isBlank()) return MessageSendState.SessionUnavailable
        return try {
            withTimeoutOrNull(REFETCH_TIMEOUT_MS) {
                val params = SearchParams().apply {
                    setConversationID(conversationID)
                    setClientMsgIDList(listOf(clientMsgID))
                }
                val result = awaitOpenIM<SearchResult> { callback ->
                    OpenIMClient.getInstance().messageManager.searchLocalMessages(callback, params)
                }
                val message = result.findResultItems
                    ?.flatMap { item -> item.messageList ?: emptyList<Message>() }
                    ?.firstOrNull { it.clientMsgID == clientMsgID }
                if (message == null) {
                    MessageSendState.Missing
                } else {
                    // Result may arrive after the caller moved to another account/session.
                    // Validate both generation and owner inside the same lock used by logout.
                    synchronized(sendStateLock) {
                        // The owner and generation were read before the query, so a logout or
                        // account switch during the SDK call is caught here and the result is
                        // dropped.
                        if (generation != sessionGeneration.get() || ownerId != getOwnerIdString()) {
                            return@withTimeoutOrNull MessageSendState.SessionUnavailable
                        }
                        if (suppressedSendIds.contains(clientMsgID)) {
                            return@withTimeoutOrNull MessageSendState.Missing
                        }
                        cacheMessage(message)
                        val entity = MessageMapper.toEntity(
                            message,
                            ownerId,
                            conversationID,
                            burnDurationFor(ownerId, conversationID),
                        )
                        // Status 3 reported while a native send of this message is still
                        // active is shown as status 1 instead.
                        val displayEntity = if (
                            entity.status == 3 &&
                            activeNativeSends.containsKey(clientMsgID)
                        ) {
                            entity.copy(status = 1)
                        } else {
                            entity
                        }
                        MessageSendState.Found(displayEntity, message)
                    }
                }
            } ?: MessageSendState.QueryFailed
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Timber.w("Send state query failed: clientMsgID=%s", clientMsgID)
            if (error is OpenIMException && error.errCode == 10009) {
                MessageSendState.SessionUnavailable
            } else {
                MessageSendState.QueryFailed
            }
        }
    }

    override suspend fun readMessageStates(
        conversationID: String,
        clientMsgIDs: List<String>,
    ): Map<String, MessageSendState>? {
        val ownerId = getOwnerIdString()
        val generation = sessionGeneration.get()
        // A null result means no read was possible, while an empty map means nothing valid was
        // requested.
        if (ownerId.isBlank() || conversationID.isBlank()) return null
        // Blank ids are dropped and duplicates collapsed, e.g. ["a", "", "a", "b"] becomes ["a",
        // "b"], so each id gets one search slot and one map entry.
        val requested = clientMsgIDs.filter { it.isNotBlank() }.distinct()
        if (requested.isEmpty()) return emptyMap()
        return try {
            withTimeoutOrNull(REFETCH_TIMEOUT_MS) {
                val params = SearchParams().apply {
                    setConversationID(conversationID)
                    setClientMsgIDList(requested)
                }
                val result = awaitOpenIM<SearchResult> { callback ->
                    OpenIMClient.getInstance().messageManager.searchLocalMessages(callback, params)
                }
                // If the SDK returns the same clientMsgID more than once, associateBy keeps the
                // last one.
                val messagesByID = result.findResultItems
                    ?.flatMap { item -> item.messageList ?: emptyList<Message>() }
                    .orEmpty()
                    .associateBy { it.clientMsgID }
                synchronized(sendStateLock) {
                    // On a session change, the whole batch is discarded rather than part of it
                    // being returned.
                    if (generation != sessionGeneration.get() || ownerId != getOwnerIdString()) {
                        return@withTimeoutOrNull null
                    }
                    // Every requested id gets an entry; ids the SDK did not return map to Missing.
                    requested.associateWith { clientMsgID ->
                        val message = messagesByID[clientMsgID]
                            ?: return@associateWith MessageSendState.Missing
                        // Suppressed sends are reported as Missing even when the SDK still holds
                        // them.
                        if (clientMsgID in suppressedSendIds) return@associateWith MessageSendState.Missing
                        cacheMessage(message)
                        val entity = MessageMapper.toEntity(
                            message,
                            ownerId,
                            conversationID,
                            burnDurationFor(ownerId, conversationID),
                        )
                        // This uses the same status 3 to 1 mapping as the single query, so both
                        // paths agree while a native send is active.
                        val displayEntity = if (
                            entity.status == 3 &&
                            activeNativeSends.containsKey(clientMsgID)
                        ) {
                            entity.copy(status = 1)
                        } else {
                            entity
                        }
                        MessageSendState.Found(displayEntity, message)
                    }
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Timber.w("Message state read-back failed for current conversation")
            null
        }
    }

    override suspend fun reconstructFromExternalFile(uri: Uri): Message {
        val appCtx = VChatCore.getContext()
        val sdk = OpenIMClient.getInstance().messageManager

        // Resolve the content URI to a local file path
        val filePath = FileUtils.copyUriToCache(appCtx, uri)
            ?: throw IllegalArgumentException("Cannot resolve content URI to local path: $uri")

        // Use ContentResolver.getType() first; fall back to the URL's file extension,
        // then to a generic binary type.
        val mimeType = appCtx.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()),
            )
            ?: "application/octet-stream"

        // The message kind is chosen only from the MIME prefix, and anything unmatched is sent as
        // a generic file.
        val message = when {
            mimeType.startsWith("image/") -> OpenIMImageMessageFactory.createFromFullPath(filePath)
            mimeType.startsWith("video/") -> sdk.createVideoMessageFromFullPath(
                filePath,
                mimeType,
                extractMediaDurationSec(uri),
                extractVideoThumbnail(filePath, appCtx),
            )
            mimeType.startsWith("audio/") -> sdk.createSoundMessageFromFullPath(
                filePath,
                extractMediaDurationSec(uri),
            )
            else -> {
                val fileName = resolveFileNameFromUri(uri)
                    ?: filePath.substringAfterLast('/')
                sdk.createFileMessageFromFullPath(filePath, fileName)
            }
        }
        // Any factory may return null, and that surfaces here as IllegalStateException.
        return message ?: throw IllegalStateException(
            "SDK createXxxMessageFromFullPath returned null: mimeType=$mimeType, path=$filePath"
        )
    }

    companion object {
        private const val REFETCH_TIMEOUT_MS = 3_000L
    }
}
