/*
 * Implements the message repository over the OpenIM SDK: single sends, forwarding, history paging,
 * search, deletion, recall and live event delivery. Hub message events are copied into a bounded
 * inbox and drained in batches. Each batch resolves every message's conversation, refreshes the
 * history boundary and emits entities, receipts, revokes and deletes on shared flows; a full flow
 * turns into room or global invalidation counters instead. Single sends register in
 * activeNativeSends and are published only while sessionGeneration, the owner and the history
 * session are unchanged. sendStateLock guards the cache, suppression and active-send state, and
 * onLogout bumps the generation under that lock so late results are discarded.
 */
package com.meldatra.openim.repository

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import com.google.gson.Gson
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.ForwardSourceNotSyncedException
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.repository.contract.AroundAnchorState
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.HighlightMatch
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.MessagePage
import com.meldatra.core.repository.contract.MessageSendState
import com.meldatra.core.repository.contract.MultimediaSearchResult
import com.meldatra.core.repository.contract.ReadReceiptEvent
import com.meldatra.core.repository.contract.RecoveryMessagePage
import com.meldatra.core.repository.contract.RevokedMessageEvent
import com.meldatra.core.repository.contract.SearchHighlight
import com.meldatra.core.repository.contract.SearchMessageResult
import com.meldatra.core.utils.ConversationListTelemetryRuntime
import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.HistoryLoadTelemetryRuntime
import com.meldatra.core.utils.HistoryPageFailure
import com.meldatra.openim.bridge.CardMessageFactory
import com.meldatra.openim.bridge.DiagnosticFailureRecorder
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.OpenIMImageMessageFactory
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.bridge.awaitOpenIMSendWithErrorDetail
import com.meldatra.openim.bridge.awaitOpenIMWithErrorDetail
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.event.on
import com.meldatra.openim.mapper.ConversationMapper
import com.meldatra.openim.mapper.GroupSlowModeWaitMapper
import com.meldatra.openim.mapper.MessageMapper
import com.meldatra.openim.mapper.MessageRateLimitMapper
import com.meldatra.openim.recovery.ForegroundRecoveryCoordinator
import com.meldatra.sdk.StringResources
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnMsgSendCallback
import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.FileElem
import io.openim.android.sdk.models.ForwardMessageTarget
import io.openim.android.sdk.models.ForwardMessagesBySourceIdentitiesResult
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.MergeForwardMessagesResult
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.OfflinePushInfo
import io.openim.android.sdk.models.PictureInfo
import io.openim.android.sdk.models.RevokedInfo
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult
import io.openim.android.sdk.models.SearchResultItem
import io.openim.android.sdk.models.SoundElem
import io.openim.android.sdk.models.VideoElem
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import app.chat.util.mergeJsonExtras
import app.chat.util.parseNumberAfterPipe


/**
 * Drop categories reported to ConversationListTelemetryRuntime. DROP_INBOX is reported when
 * messageInbox is full. The other names have the same text as the literal categories that
 * offerCounted receives for the matching flows.
 */
private const val DROP_DELETED = "RepoDeleted"
private const val DROP_INBOX = "MessageInbox"
private const val DROP_NEW_MESSAGE = "RepoNewMessage"
private const val DROP_READ_RECEIPT = "RepoReadReceipt"
private const val DROP_REVOKED = "RepoRevoked"
private const val FORWARD_SEQ_POLL_MS = 500L
private const val FORWARD_SEQ_WAIT_MS = 10_000L
private const val MESSAGE_BATCH_LIMIT = 200
private const val MESSAGE_INBOX_CAPACITY = 1024
private const val RECALL_PREFLIGHT_MS = 3_500L


/**
 * Returns the socket state name from ForegroundRecoveryCoordinator.requestSocketCheck, or
 * "unsupported" when the client manager cannot do foreground recovery. Any thrown exception gives
 * "unavailable". This includes a CancellationException raised while the calling job is still
 * active, such as one from an inner timeout.
 */
internal suspend fun defaultSocketHealthCheck(): String = try {
    if (!VChatCore.openIMClientManager.supportsForegroundRecovery()) "unsupported"
    else KoinJavaComponent.get<ForegroundRecoveryCoordinator>(ForegroundRecoveryCoordinator::class.java).requestSocketCheck().name
} catch (e: CancellationException) {
    // Only propagate cancellation when the calling job itself was cancelled.
    if (currentCoroutineContext()[Job]?.isActive == false) throw e
    "unavailable"
} catch (e: Exception) {
    "unavailable"
}


/**
 * Error codes of the targets that did not succeed, in result order; for example results ok, failed
 * 7 and failed 9 give [7, 9].
 */
internal fun failedForwardCodes(results: List<ForwardTargetResult>): List<Int> =
    results.filterNot { it.ok }.map { it.errCode }


/**
 * Runs a forward and records its failures with DiagnosticFailureRecorder. An exception from the
 * block is recorded once and rethrown. A normal result has each code from failedCodes recorded
 * separately and is then returned unchanged. forwardChatMessages and mergeForwardChatMessages pass
 * failedForwardCodes; batchForwardMessages passes BatchForwardErrorCodes.
 */
suspend fun <T> recordingForwardFailures(
    failedCodes: (T) -> Iterable<Int>,
    block: suspend () -> T,
): T {
    val result = try {
        block()
    } catch (e: Exception) {
        // An exception from the send is itself the failure: record it and rethrow.
        DiagnosticFailureRecorder.messageSendFailed(e)
        throw e
    }
    try {
        // Recording failures is best-effort; a throw here must not lose the
        // forward's return value.
        for (code in failedCodes(result)) {
            DiagnosticFailureRecorder.messageSendFailed(code)
        }
    } catch (e: Throwable) {
    }
    return result
}

/**
 * OpenIM SDK 消息仓储实现。
 */
// Holds the message event observers and the batch processing that routes
// received, read-receipt, deleted and revoked messages to their conversations.
/**
 * Message repository backed by the OpenIM SDK.
 */
class IMMessageRepository(
    private val repositoryScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    /**
     * Emits when local messages are cleared; the repository drops its
     * in-memory [messageCache] in response.
     */
    private val messagesCleared: Flow<String> = emptyFlow(),
    private val historyRepository: IConversationHistoryRepository? = null,
    // Socket health check hook: names the socket state for forward-sync diagnostics.
    internal val checkSocketHealth: suspend () -> String = ::defaultSocketHealthCheck,
) : IMessageRepository {


    /**
     * Pairs of conversation id and mapped entity, fed by received messages and by confirmed sends.
     * There is no replay, and 64 extra slots let tryEmit in offerCounted succeed while collectors
     * lag; once those slots are full, that room is invalidated instead.
     */
    private val _newMessages = MutableSharedFlow<Pair<String, ChatMessageEntity>>(extraBufferCapacity = 64)

    // Flow for read receipts
    private val _readReceipts = kotlinx.coroutines.flow.MutableSharedFlow<com.meldatra.core.repository.contract.ReadReceiptEvent>(
        extraBufferCapacity = 32,
    )

    // Flow for revoked messages.
    private val _revokedMessages = kotlinx.coroutines.flow.MutableSharedFlow<com.meldatra.core.repository.contract.RevokedMessageEvent>(
        replay = 0,
        extraBufferCapacity = 32,
    )

    // Flow for client-originated message deletes.
    private val _deletedMessages = kotlinx.coroutines.flow.MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 32,
    )

    /** Bounded inbox for incoming message events. */
    internal val messageInbox = kotlinx.coroutines.channels.Channel<com.meldatra.openim.event.OpenIMEvent.Message>(
        1024,
    )

    // Global invalidation epoch.
    private val globalInvalidation = kotlinx.coroutines.flow.MutableStateFlow(0L)

    /** Per-room invalidation counters, created on first use. */
    private val roomInvalidations = ConcurrentHashMap<String, MutableStateFlow<Long>>()

    /** Session generation; a send success is published only while it is unchanged. */
    internal val sessionGeneration = AtomicLong()

    // Guards the active-send and suppression state together.
    internal val sendStateLock = Any()

    // Native sends that have started but not finished, keyed by clientMsgID.
    internal val activeNativeSends = ConcurrentHashMap<String, NativeSendAttempt>()

    /**
     * Client message ids whose send result must no longer be cached or published, filled by
     * suppressSendResult after a delete or recall. cacheMessage and publishSendSuccess skip these
     * ids, the state read-backs report them as Missing, and quote or forward lookups reject them.
     * onLogout clears the set.
     */
    internal val suppressedSendIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Ledger of deleted message ids. */
    private val deletionLedger = DeletionLedger()

    /** Mirrors the version of [deletionLedger]. */
    internal val ledgerVersion =
        kotlinx.coroutines.flow.MutableStateFlow(deletionLedger.version.value)

    /** Ids recorded by [ingressHook] and marked for suppression. */
    internal val pendingSuppress: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /**
     * Delete hook installed on [OpenIMEventHub] for the repository's lifetime:
     * records the id in the ledger and marks it for suppression.
     */
    private val ingressHook: (String) -> Unit = { id ->
        deletionLedger.record(getOwnerIdString(), id)
        pendingSuppress.add(id)
    }

    /** Clear revision per conversation, checked by quote lookups. */
    internal val quoteClearRevisions = ConcurrentHashMap<String, Long>()

    // Sent and received messages by clientMsgID.
    internal val messageCache = ConcurrentHashMap<String, Message>()

    /** (ownerId, sessionId, groupId) → conversationID 缓存。 */
    private val convIdCache = ConcurrentHashMap<Triple<String, Long, Long>, String>()

    /**
     * Monotonic stamp taken before each conversation lookup and stored with the burn setting it
     * produces. For example, lookup A takes 5 and lookup B takes 6. If B stores first, A's later
     * result with 5 is rejected by rememberBurnDuration.
     */
    internal val burnRevision = java.util.concurrent.atomic.AtomicLong()

    /** Burn settings keyed by owner and conversation. */
    private val burnDurations = object : LinkedHashMap<Pair<String, String>, BurnSetting>() {}

    // One lock per conversation keeps recovery reads of the same conversation sequential.
    private val recoveryReadLocks = ConcurrentHashMap<String, Mutex>()

    /** Outcome of refreshing a batch of conversations against the history session. */
    class BatchBoundary(val sessionReplaced: Boolean, val unconfirmed: Set<String>)

    /**
     * Identity token for one in-flight native send. Removal uses remove(key, attempt), so only the
     * entry this attempt created is cleared. An earlier attempt's completion therefore cannot
     * release a later attempt for the same id.
     */
    class NativeSendAttempt(val conversationID: String)

    /**
     * Burn duration in seconds, paired with the burnRevision stamp of the lookup that produced it.
     */
    data class BurnSetting(val seconds: Int, val revision: Long)

    init {
        // From here on, every delete the hub reports lands in this instance's deletionLedger and
        // pendingSuppress.
        com.meldatra.openim.event.OpenIMEventHub.onMessageDeleted = ingressHook
        // Once the scope completes, detach the hook unless another instance has replaced it.
        repositoryScope.coroutineContext[Job]?.invokeOnCompletion {
            if (com.meldatra.openim.event.OpenIMEventHub.onMessageDeleted === ingressHook) {
                com.meldatra.openim.event.OpenIMEventHub.onMessageDeleted = { }
            }
        }
        repositoryScope.launch {
            // Copies each ledger version into ledgerVersion, which observeDeletionLedgerVersion
            // exposes.
            deletionLedger.version.collect { version -> ledgerVersion.value = version }
        }
        // Starts the drop-version watcher and the batch consumer. The consumer suspends on
        // messageInbox.receive until the collector below begins filling the inbox.
        observeMessageEvents()
        if (historyRepository != null) {
            repositoryScope.launch { }
        }
        repositoryScope.launch {
            // trySend never suspends this collector. Once the 1024-slot inbox is full, further
            // events are dropped instead of stalling the hub's event flow. Each drop is counted
            // and every room is invalidated so the lost events are picked up on refresh.
            OpenIMEventHub.events.on<OpenIMEvent.Message>().collect { event ->
                if (messageInbox.trySend(event).isFailure) {
                    ConversationListTelemetryRuntime.reportCategory(DROP_INBOX)
                    invalidateAll()
                }
            }
        }
        repositoryScope.launch {
            // Any emission empties the whole cache, whatever conversation id it carries.
            messagesCleared.collect { messageCache.clear() }
        }
    }

    /**
     * Merges [ex] into the message's existing ex; an empty [ex] leaves the message untouched.
     */
    private fun applyCollectEx(msg: Message, ex: String) {
        // mergeJsonExtras combines the message's current ex with the new one. If the merge comes
        // back empty, the old ex is kept. Used on freshly created messages before sending and in
        // reconstructFromFavorite.
        if (ex.isEmpty()) return
        val merged = mergeJsonExtras(MessageMapper.extractMessageEx(msg), ex)
        if (merged.isNotEmpty()) {
            msg.ex = merged
        }
    }

    /**
     * Polls [query] for up to 10 s until the forward sources are synced; throws
     * [ForwardSourceNotSyncedException] when they are still missing at the timeout.
     */
    private suspend fun awaitSyncedSources(query: suspend () -> List<Message>?): List<Message> {
        // Monotonic mark used for the elapsed time, reported both on timeout and on a late
        // success.
        val start = TimeSource.Monotonic.markNow()
        var socketState: String? = null
        val synced = withTimeoutOrNull(10_000L) {
            // A null result means the sources are not yet synced. Each miss records the socket
            // state and waits 200 ms, so about 50 retries fit in the 10 s window. An exception
            // thrown by query ends the wait at once and propagates.
            var sources = query()
            while (sources == null) {
                socketState = checkSocketHealth()
                delay(200L)
                sources = query()
            }
            sources
        }
        val elapsed = start.elapsedNow().inWholeMilliseconds
        if (synced == null) {
            // The socket state is "not_checked" when no query had returned null before the
            // timeout, for example when the first query itself was still running.
            throw ForwardSourceNotSyncedException(elapsed, socketState ?: "not_checked")
        }
        // socketState is set only after at least one retry, so only a success that needed waiting
        // is logged.
        if (socketState != null) {
            Timber.i("Forward source seq synced after %dms, socket=%s", elapsed, socketState)
        }
        return synced
    }

    private suspend fun awaitTrackedSend(
        conversationID: String,
        msg: Message,
        onProgress: ((Long) -> Unit)? = null,
        onSuccessObserved: (Message) -> Unit,
        dispatch: (OnMsgSendCallback) -> Unit,
    ): Message {
        // Only one native send per clientMsgID may be tracked. A second call while the first is
        // still registered fails with 10204 before anything is dispatched.
        val key = requireNotNull(msg.clientMsgID)
        val attempt = NativeSendAttempt(conversationID)
        if (activeNativeSends.putIfAbsent(key, attempt) != null) {
            throw OpenIMException(10204, "Native send still active")
        }

        // The native completion releases the entry; a cancelled wait leaves it in place.
        return try {
            // The third argument runs on native completion and removes only this attempt's entry,
            // keyed by the same attempt object.
            awaitOpenIMSendWithErrorDetail(
                onProgress,
                onSuccessObserved,
                { activeNativeSends.remove(key, attempt) },
                dispatch,
            )
        } catch (cancelled: CancellationException) {
            // A cancelled wait keeps the entry. queryMessageSendState and readMessageStates
            // therefore keep showing a status-3 row as status 1 until the native callback clears
            // it.
            throw cancelled
        } catch (e: Exception) {
            // Any other failure removes the entry at once and is recorded before being rethrown.
            activeNativeSends.remove(key, attempt)
            DiagnosticFailureRecorder.messageSendFailed(e)
            throw e
        }
    }

    /**
     * Burn seconds last stored for this owner and conversation, or 0 when no lookup has stored
     * any. The read holds the map's monitor because burnDurations is a plain LinkedHashMap shared
     * across threads.
     */
    internal fun burnDurationFor(owner: String, conversationID: String): Int =
        synchronized(burnDurations) {
            burnDurations[owner to conversationID]?.seconds ?: 0
        }

    private fun cacheMessage(msg: Message) {
        // Runs under sendStateLock, so a suppression or logout cannot interleave between the
        // checks below and the put.
        synchronized(sendStateLock) {
            val key = msg.clientMsgID
            if (key.isNullOrBlank()) return
            // Suppressed ids and rows that rawReadable rejects for the current history window are
            // never cached.
            if (key in suppressedSendIds || !rawReadable(msg)) return
            // Evict the first 100 keys once the cache is full
            if (!messageCache.containsKey(key) && messageCache.size >= 500) {
                val toRemove = messageCache.keys.take(100)
                toRemove.forEach { messageCache.remove(it) }
            }
            messageCache[key] = msg
        }
    }

    /** Conversation peer or group and its session type, or null when none can be derived. */
    private fun conversationSource(msg: Message): Pair<String, Int>? {
        // Session types 2 and 3 use a non-blank groupID, and type 4 uses sendID. Any other type
        // uses the peer: recvID when the current user sent the message, otherwise sendID. A
        // message whose peer is blank or is the current user yields null and is not routed.
        return when (val sessionType = msg.sessionType) {
            2, 3 -> msg.groupID?.takeIf { it.isNotBlank() }?.let { it to sessionType }
            4 -> msg.sendID?.let { it to 4 }
            else -> {
                val currentUserID = VChatCore.openIMClientManager.currentUserID
                val peerID = if (msg.sendID == currentUserID) msg.recvID else msg.sendID
                if (!peerID.isNullOrBlank() && peerID != currentUserID) peerID to 1 else null
            }
        }
    }

    /**
     * Publishes one received message after the batch-level checks. Messages with no owner or no
     * resolved conversation are dropped. With a history repository, a replaced session drops the
     * message, an unconfirmed boundary invalidates the room instead, and an unreadable seq drops
     * it. Rows with status 4 or above are cached but not emitted.
     */
    private fun deliverReceived(
        msg: Message?,
        ownerId: String,
        historySession: ConversationHistorySession?,
        messageConversation: Map<Message, String>,
        boundary: BatchBoundary,
    ) {
        if (msg == null) return
        if (ownerId.isBlank()) return
        // messageConversation is identity-keyed, so this lookup needs the same Message instance
        // that processMessageBatch resolved.
        val conversationID = messageConversation[msg] ?: return
        if (historyRepository != null) {
            // The session changed during readBoundary, so every message of the batch is skipped.
            if (boundary.sessionReplaced) return
            if (conversationID in boundary.unconfirmed) {
                Timber.w("Received message boundary unconfirmed; history refresh will retry")
                invalidateRoom(conversationID)
                return
            }
            if (!historyRepository.isReadable(historySession, conversationID, msg.seq)) return
        }
        // When the conversation came from getConversationIDBySource, its burn duration was stored
        // during that lookup earlier in the same batch.
        val entity = MessageMapper.toEntity(msg, ownerId, conversationID, burnDurationFor(ownerId, conversationID))
        cacheMessage(msg)
        if (entity.status >= 4) return
        // On overflow, offerCounted invalidates only this conversation's room.
        _newMessages.offerCounted(
            conversationID to entity,
            "RepoNewMessage",
            conversationID,
        )
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to whole seconds, so 2999 ms
     * gives 2. Missing or unparsable metadata, and any exception, give 0. The retriever is
     * released in every case.
     */
    private fun extractMediaDurationSec(mediaUri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(VChatCore.appContext(), mediaUri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()
                ?.div(1000)
                ?: 0L
        } catch (e: Exception) {
            Timber.w(e, "extractMediaDurationSec failed: $mediaUri")
            0L
        } finally {
            try {
                retriever.release()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Writes the first frame of the video as a JPEG into the cache dir and returns its path.
     * Throws instead of returning an empty path when no thumbnail can be produced.
     */
    private fun extractVideoThumbnail(videoPath: String, context: Context): String {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            // OPTION_CLOSEST_SYNC takes the sync frame nearest to time 0.
            val frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: throw IllegalStateException("MediaMetadataRetriever.getFrameAtTime returned null: $videoPath")
            val scaled = scaleBitmapTo720(frame)
            // Each call writes a new uniquely named file in the app cache directory; this method
            // does not delete it after use.
            val thumbFile = File(context.cacheDir, "video_thumb_${UUID.randomUUID()}.jpg")
            thumbFile.outputStream().use {
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, it)
            }
            // scaleBitmapTo720 may return the source bitmap itself, so the scaled bitmap is
            // recycled only when it is a different object.
            if (scaled !== frame) scaled.recycle()
            frame.recycle()
            // A missing or zero-length file after compression is deleted and treated as failure
            // rather than returned.
            if (!thumbFile.exists() || thumbFile.length() <= 0L) {
                thumbFile.delete()
                throw IllegalStateException("video thumbnail JPEG empty after compress: $videoPath")
            }
            Timber.d("extractVideoThumbnail success: ${thumbFile.name}")
            thumbFile.absolutePath
        } catch (e: IllegalStateException) {
            // IllegalStateException from the checks above passes through unchanged. Any other
            // exception is wrapped, so callers only ever see IllegalStateException.
            throw e
        } catch (e: Exception) {
            throw IllegalStateException("extractVideoThumbnail failed: $videoPath", e)
        } finally {
            try {
                retriever.release()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Forwards source messages of one conversation to the given users and groups, either one by one
     * or merged into a single chat-history message per target. The login session is checked
     * between the steps so that a stale session never reports results.
     */
    private suspend fun forwardChatSources(
        items: List<ForwardMessageItem>,
        userIDs: List<String>,
        groupIDs: List<String>,
        merge: Boolean
    ): List<ForwardTargetResult> {
        // Login state is captured once here. checkSession compares every later step against this
        // snapshot.
        val manager = VChatCore.openIMClientManager
        check(manager.isLoggedIn) { "Forward session unavailable" }
        val sessionEpoch = manager.sessionEpoch.value
        val owner = getOwnerIdString()
        val generation = sessionGeneration.get()
        // Throws IllegalStateException if the user logged out, the account changed, the SDK
        // session epoch moved or onLogout bumped sessionGeneration since the forward began.
        fun checkSession() {
            check(manager.isLoggedIn && owner == getOwnerIdString() &&
                sessionEpoch == manager.sessionEpoch.value &&
                generation == sessionGeneration.get()) { "Stale forward session" }
        }

        checkSession()
        require(items.isNotEmpty()) { "No forward sources" }
        // Each source needs a non-blank clientMsgID. Its conversation comes from the item, or from
        // getConversationID with the item's session and group ids. distinct drops repeated pairs,
        // so selecting the same message twice forwards it once.
        val sourceEntries = items.map { item ->
            val id = item.clientMsgID?.takeIf(String::isNotBlank)
                ?: throw IllegalArgumentException("Missing source ID")
            val conv = item.conversationID?.takeIf(String::isNotBlank)
                ?: getConversationID(item.chatSessionID, item.groupID)
            check(!conv.isNullOrBlank()) { "Missing source conversation" }
            conv to id
        }.distinct()
        val conversationID = sourceEntries.first().first
        // All sources must share one conversation, because the single SearchParams query below is
        // scoped to it.
        require(sourceEntries.all { it.first == conversationID }) { "Mixed source conversations" }
        val client = OpenIMClient.getInstance()
        // Maps each target's SDK conversation id and type back to the user or group id the caller
        // passed. Results report that input id as targetConversationID and the SDK conversation id
        // as targetID.
        val clientIDToGlobalID = linkedMapOf<Pair<String, Int>, String>()
        // Users are resolved with session type 1 and groups with 3. Targets that resolve to the
        // same conversation id and type count once.
        val targets = (forwardChatSourcesTargets(client, clientIDToGlobalID, userIDs, 1) +
            forwardChatSourcesTargets(client, clientIDToGlobalID, groupIDs, 3))
            .distinctBy { it.targetConversationID to it.targetConversationType }
        require(targets.isNotEmpty()) { "No forward targets" }
        val params = SearchParams().apply {
            this.conversationID = conversationID
            clientMsgIDList = ArrayList(sourceEntries.map(Pair<String, String>::second))
        }
        // One flag object is shared by every poll of awaitSyncedSources, so it survives retries.
        val routeRevalidated = Ref.BooleanRef()
        val sourceResults: List<Message> = awaitSyncedSources {
            checkSession()
            forwardChatSourcesEligibleSources(routeRevalidated, this, conversationID, client, params,
                manager, owner, sessionEpoch, generation, sourceEntries)
        }
        // No eligible sources means nothing is forwarded and no results are reported. This
        // happens, for example, when every source had content type 108 and was filtered out.
        if (sourceResults.isEmpty()) return emptyList()
        coroutineContext.ensureActive()

        if (merge) {
            val context = VChatCore.getContext()
            val title = context.getString(StringResources.chat_history)
            // The summary lists at most the first three sources as "nickname: preview", each
            // preview cut to 100 characters. Unknown or blank content falls back to the generic
            // message string, and a blank nickname leaves the preview alone.
            val summary = sourceResults.take(3).map { message ->
                val content = when (message.contentType) {
                    101 -> message.textElem?.content
                    102 -> context.getString(StringResources.symbol_picture_symbol)
                    103 -> context.getString(StringResources.symbol_audio_symbol)
                    104 -> context.getString(StringResources.symbol_video_symbol)
                    105 -> context.getString(StringResources.symbol_file_symbol)
                    106 -> ConversationMapper.extractMessagePreview(message)
                    107 -> message.mergeElem?.title
                    114 -> message.quoteElem?.text
                    115 -> context.getString(StringResources.symbol_emo_symbol)
                    else -> null
                }.orEmpty().ifBlank {
                    context.getString(StringResources.message) }.take(100)
                listOfNotNull(message.senderNickname?.takeIf(String::isNotBlank), content)
                    .joinToString(": ")
            }
            // Sends one merged chat-history message per target, one target at a time, checking the
            // session before and after each send. A failing target does not stop the others.
            return targets.map { target ->
                coroutineContext.ensureActive()
                checkSession()
                var retryAfterSeconds: Long? = null
                // 0 on success, otherwise the SDK error code of this target
                val code = try {
                    val result = awaitOpenIMWithErrorDetail(ForwardChatSourcesResultCallback(this, sourceResults,
                        client, target, title, summary, manager, owner, sessionEpoch, generation))
                    check(result.result != null) { "Missing merged forward result" }
                    0
                } catch (e: OpenIMException) {
                    // Code 10000 aborts the whole merge instead of being reported for one target.
                    // Other codes become a failed result. Its retry-after comes from the
                    // rate-limit detail, or else from the group slow-mode wait, and may stay null.
                    if (e.errCode == 10000) throw e
                    val rateLimit = MessageRateLimitMapper.fromDetail(e.errCode, e.errDlt)
                    retryAfterSeconds = rateLimit?.retryAfterSeconds ?:
                        GroupSlowModeWaitMapper.retryAfterSeconds(
                            e.errCode, e.errDlt)
                    e.errCode
                }
                checkSession()
                // A merged result reports the first source's id and seq and lists every merged
                // source id.
                ForwardTargetResult(ok = code == 0, errCode = code,
                    sourceClientMsgID = sourceResults.first().getClientMsgID(),
                    sourceSeq = sourceResults.first().getSeq(),
                    targetConversationID = clientIDToGlobalID.getValue(
                        target.targetConversationID to target.targetConversationType),
                    targetID = target.targetConversationID,
                    targetConversationType = target.targetConversationType,
                    mergedSourceIDs = sourceResults.map { it.getClientMsgID() },
                    retryAfterSeconds = retryAfterSeconds)
            }
        }

        // Non-merged forwarding makes one SDK call covering all sources and targets. The checks
        // below must pass before any result is reported.
        val response = awaitOpenIM(ForwardChatSourcesResponseCallback(this, sourceResults, client, targets,
            manager, owner, sessionEpoch, generation))
        checkSession()
        val sourceByID = sourceResults.associateBy { it.clientMsgID }
        // Size and id-set equality are both required. For example, 3 sources must yield exactly 3
        // responses carrying those 3 ids, so a duplicated response in place of a missing one
        // fails.
        check(response.size == sourceResults.size &&
            response.map { it.sourceClientMsgID }.toSet() == sourceByID.keys)
        { "Incomplete forward source results" }
        val expectedKeys = targets.map { it.targetConversationID to it.targetConversationType }.toSet()
        val responsesByID = response.associateBy { it.sourceClientMsgID }
        // Results follow the order of sourceResults, not the SDK's response order.
        val orderedResponse = sourceResults.map { responsesByID.getValue(it.clientMsgID) }
        // Each source response must match the source's seq, carry a batch id and hold exactly one
        // result per target. For example, 2 sources and 3 targets flatten to 6 results.
        return orderedResponse.flatMap { sourceResponse ->
            check(sourceResponse.sourceSeq == sourceByID.getValue(sourceResponse.sourceClientMsgID).seq)
            { "Mismatched forward source result" }
            val batchID = sourceResponse.batchID
            check(!batchID.isNullOrBlank()) { "Mismatched forward source result" }
            val results = sourceResponse.results.orEmpty()
            check(results.size == targets.size && results.map {
                it.targetConversationID to it.targetConversationType }.toSet() == expectedKeys) {
                "Incomplete forward target results"
            }
            results.map { targetResult ->
                if (targetResult.isOk) {
                    // A success without a result message fails the whole forward.
                    checkNotNull(targetResult.result) { "Missing successful forward result" }
                }
                // A retry-after value is derived only for failed targets, from the rate-limit
                // detail or else the group slow-mode wait.
                val retryAfterSeconds = if (targetResult.isOk) null else
                    MessageRateLimitMapper.fromDetail(targetResult.errCode, targetResult.errDlt)
                        ?.retryAfterSeconds ?: GroupSlowModeWaitMapper.retryAfterSeconds(
                            targetResult.errCode, targetResult.errDlt)
                ForwardTargetResult(ok = targetResult.isOk,
                    errCode = targetResult.errCode,
                    sourceClientMsgID = sourceResponse.sourceClientMsgID,
                    sourceSeq = sourceResponse.sourceSeq,
                    batchID = batchID,
                    targetConversationID = clientIDToGlobalID.getValue(
                        targetResult.targetConversationID to targetResult.targetConversationType),
                    targetID = targetResult.targetConversationID,
                    targetConversationType = targetResult.targetConversationType,
                    retryAfterSeconds = retryAfterSeconds) } }
    }

    private suspend fun getConversationIDBySource(sourceId: String, sessionType: Int): String? {
        // The request is stamped before the SDK call, so its burn duration only replaces results
        // from older lookups. Any failure, and an owner or generation change during the call,
        // yields null. processMessageBatch then tries localConversationID, except for session type
        // 4.
        val ownerId = getOwnerIdString()
        val generation = sessionGeneration.get()
        val requestStamp = burnRevision.incrementAndGet()
        return try {
            val info = awaitOpenIM<ConversationInfo> { cb ->
                OpenIMClient.getInstance().conversationManager.getOneConversation(
                    cb, sourceId, sessionType.toLong()
                )
            }
            // Drop the result if the session changed while the lookup was running.
            if (ownerId != getOwnerIdString() || generation != sessionGeneration.get()) return null
            rememberBurnDuration(ownerId, info.conversationID, info.burnDuration, requestStamp)
            // A blank conversation id from the SDK is returned as null.
            info.conversationID?.takeIf { it.isNotBlank() }
        } catch (error: Exception) {
            Timber.e(
                error,
                "getConversationIDBySource failed for (sourceId=$sourceId, sessionType=$sessionType)"
            )
            null
        }
    }

    /**
     * Performs one poll for awaitSyncedSources. It searches the local store for the source ids and
     * returns the last row for each requested id, in request order. Each source must have status
     * 2, be unsuppressed, readable and selectable for forwarding; otherwise the whole forward
     * fails with "Source unavailable". Rows with content type 108 are dropped without error. The
     * session is checked before the search and again under sendStateLock before the result is
     * used.
     */
    internal suspend fun forwardChatSourcesEligibleSources(
        routeRevalidated: Ref.BooleanRef,
        repository: IMMessageRepository,
        conversationId: String,
        client: OpenIMClient,
        params: SearchParams,
        manager: OpenIMClientManager,
        ownerId: String,
        epoch: Long,
        generation: Long,
        sources: List<Pair<String, String>>
    ): List<Message> {
        val sourceResult = awaitOpenIM<SearchResult> { callback ->
            synchronized(repository.sendStateLock) {
                // The session is checked before the search is dispatched, under the same lock that
                // onLogout takes.
                forwardChatSourcesCheckSession(manager, ownerId, repository, epoch, generation)
            }
            client.messageManager.searchLocalMessages(callback, params)
        }
        // The source conversation's history is refreshed only once per forward.
        if (!routeRevalidated.element) {
            routeRevalidated.element = true
            repository.historyRepository?.refresh(listOf(conversationId))
        }
        // Only hits in the source conversation count. Rows are grouped by clientMsgID, and last
        // picks the final row the SDK listed for each id.
        val rawById = sourceResult.findResultItems
            .orEmpty()
            .filter { it.conversationID == conversationId }
            .flatMap { it.messageList.orEmpty() }
            .groupBy { it.clientMsgID }
        return synchronized(repository.sendStateLock) {
            forwardChatSourcesCheckSession(manager, ownerId, repository, epoch, generation)
            val eligible = sources.map { source ->
                val rawId = source.second
                rawById[rawId]?.last()?.takeIf {
                    rawId !in repository.suppressedSendIds &&
                        it.status == 2 &&
                        repository.rawReadable(it)
                } ?: throw IllegalStateException("Source unavailable")
            }.filter { it.contentType != 108 }
            for (raw in eligible) {
                if (!MessageMapper.toEntity(raw, ownerId, conversationId).isSelectableForForward) {
                    throw IllegalStateException("Source unavailable")
                }
            }
            eligible
        }
    }

    /**
     * Performs the same comparisons as checkSession in forwardChatSources, and also rejects a
     * blank owner. Failure throws IllegalStateException("Forward session changed").
     */
    internal fun forwardChatSourcesCheckSession(
        manager: OpenIMClientManager,
        ownerId: String,
        repository: IMMessageRepository,
        epoch: Long,
        generation: Long
    ) {
        if (!manager.isLoggedIn || ownerId.isBlank() || ownerId != repository.getOwnerIdString() ||
            epoch != manager.sessionEpoch.value || generation != repository.sessionGeneration.get()
        ) {
            throw IllegalStateException("Forward session changed")
        }
    }

    /**
     * Turns user or group ids into SDK conversation ids for one session type, skipping blank and
     * repeated inputs. Each resolved target is recorded back to its input id in sourceBySend. A
     * target the SDK cannot resolve fails the whole forward rather than being skipped.
     */
    private fun forwardChatSourcesTargets(
        client: OpenIMClient,
        sourceBySend: MutableMap<Pair<String, Int>, String>,
        conversationIds: List<String>,
        conversationType: Int
    ): List<ForwardMessageTarget> {
        return conversationIds
            .filter { !it.isBlank() }
            .distinct()
            .map { input ->
                val target = ForwardMessageTarget()
                target.targetConversationID = client.conversationManager
                    .getConversationIDBySessionType(input, conversationType)
                val targetId = target.targetConversationID
                if (targetId == null || targetId.isBlank()) {
                    throw IllegalStateException("Missing target conversation")
                }
                target.targetConversationType = conversationType
                sourceBySend[target.targetConversationID to conversationType] = input
                target
            }
    }

    /** 从 OpenIM SDK 获取会话 ID（含缓存）。含 OpenIM 身份 stale-write 保护：
     *  in-flight 期间 VChatCore.g0().currentUserID 或 sessionGeneration 变了则不缓存。
     */
    private suspend fun getConversationIDFromSdk(sessionId: Long, groupId: Long): String? {
        // Owner and generation are snapshotted so the result can be dropped if either changes
        // during the lookups.
        val ownerId = getOwnerIdString()
        val gen = sessionGeneration.get()
        val cacheKey = Triple(ownerId, sessionId, groupId)
        // A cached id is reused only while a burn setting for it is also stored. If the setting is
        // missing, the SDK lookup runs again and refills both.
        convIdCache[cacheKey]?.let { cached ->
            val hasDuration = synchronized(burnDurations) { burnDurations.containsKey(ownerId to cached) }
            if (hasDuration) return cached
        }
        val revision = burnRevision.incrementAndGet()
        return try {
            val conversationID: String
            val sessionType: Int

            // A positive groupId selects a group lookup. Otherwise sessionId is looked up as a
            // single chat with session type 1.
            if (groupId > 0) {
                conversationID = groupId.toString()
                // 按 groupType 选择会话类型：groupType 2 → 3，其余 → 2
                val detectedType = try {
                    when (awaitOpenIM<List<GroupInfo>> { callback ->
                        OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(conversationID))
                    }.firstOrNull()?.groupType) {
                        2 -> 3
                        else -> 2
                    }
                } catch (e: Exception) {
                    Timber.w(e, "getGroupsInfo failed, fallback to SUPER_GROUP(3)")
                    3 // 查询失败时回退到 3
                }
                sessionType = detectedType
            } else {
                conversationID = sessionId.toString()
                sessionType = 1
            }

            Timber.d("[CONV_DEBUG] getOneConversation: sourceId=$conversationID, sessionType=$sessionType")
            val result = awaitOpenIM<ConversationInfo> { callback ->
                OpenIMClient.getInstance().conversationManager
                    .getOneConversation(callback, conversationID, sessionType.toLong())
            }
            val actualConvId = result.conversationID
            // owner 或 sessionGeneration 在等待期间变化 → 跳过内存写入。
            val currentGen = sessionGeneration.get()
            if (ownerId != getOwnerIdString() || gen != currentGen) return null
            // The burn duration is stored before the blank check; rememberBurnDuration itself
            // ignores a blank id.
            rememberBurnDuration(ownerId, actualConvId, result.burnDuration, revision)
            if (actualConvId.isNullOrBlank()) return null
            // Only non-blank ids are cached, so a blank result is looked up again on the next
            // call.
            convIdCache[cacheKey] = actualConvId
            actualConvId
        } catch (e: Exception) {
            Timber.e(e, "getConversationIDFromSdk failed for ($sessionId, $groupId)")
            null
        }
    }

    /** 当前 OpenIM 登录用户 ID，作为缓存的 owner。 */
    internal fun getOwnerIdString(): String = VChatCore.openIMClientManager.currentUserID

    private fun handleRevokedMessage(info: RevokedInfo?) {
        // The event is built with an empty conversationID, so subscribers must match it by
        // clientMsgID. A missing id becomes an empty string. With no room known, overflow
        // invalidates every room.
        if (info == null) return
        _revokedMessages.offerCounted(
            RevokedMessageEvent(
                conversationID = "",
                clientMsgID = info.clientMsgID ?: "",
                revokerNickname = info.revokerNickname,
                revokerUserID = info.revokerID,
            ),
            "RepoRevoked",
        )
    }

    // ── 失效通知 ──

    internal fun invalidateAll() {
        // Bumps the global counter that observeRoomInvalidation adds into every room's value.
        globalInvalidation.update { it + 1 }
    }

    private fun invalidateRoom(conversationId: String?) {
        // A blank id names no room, so it falls back to invalidating everything.
        if (conversationId.isNullOrBlank()) {
            invalidateAll()
        } else {
            roomInvalidation(conversationId).update { it + 1 }
        }
    }

    /**
     * 通过 OpenIM 按 sessionType 查询本地 conversationID，去掉两侧引号；
     * 为空或查询失败时返回 null。
     */
    private fun localConversationID(source: Pair<String, Int>): String? = try {
        // Synchronous SDK lookup. removeSurrounding strips one quote at each end, and only when
        // both are present.
        OpenIMClient.getInstance().conversationManager
            .getConversationIDBySessionType(source.first, source.second)
            ?.removeSurrounding("\"")
            ?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        Timber.w("Local conversation id lookup failed")
        null
    }

    /** 通过反射读取 SDK 搜索结果中的 highlights。 */
    private fun mapHighlightsFromItem(item: SearchResultItem): List<SearchHighlight> {
        // A SearchResultItem with no getHighlights method yields an empty list without logging. A
        // null or mistyped value falls back to "" or 0, and null entries are skipped. A missing
        // accessor on a highlight or match throws, and any such failure empties the whole list.
        return try {
            val getHighlights = item.javaClass.getMethod("getHighlights")
            val raw = getHighlights.invoke(item) as? List<*> ?: return emptyList()
            raw.mapNotNull { h ->
                if (h == null) return@mapNotNull null
                val c = h.javaClass
                val cid = c.getMethod("getMessageClientID").invoke(h) as? String ?: ""
                val snip = c.getMethod("getSnippet").invoke(h) as? String ?: ""
                val matchesRaw = c.getMethod("getMatches").invoke(h) as? List<*> ?: emptyList<Any?>()
                val matches = matchesRaw.mapNotNull { m ->
                    if (m == null) return@mapNotNull null
                    val mc = m.javaClass
                    val kw = mc.getMethod("getKeyword").invoke(m) as? String ?: ""
                    val off = mc.getMethod("getOffset").invoke(m) as? Int ?: 0
                    val len = mc.getMethod("getLength").invoke(m) as? Int ?: 0
                    HighlightMatch(keyword = kw, offset = off, length = len)
                }
                SearchHighlight(messageClientID = cid, matches = matches, snippet = snip)
            }
        } catch (e: NoSuchMethodException) {
            emptyList()
        } catch (e: Exception) {
            Timber.d(e, "mapHighlightsFromItem reflection failed")
            emptyList()
        }
    }

    private fun observeMessageEvents() {
        // Hub events reach messageInbox through the collector started in init.
        // Invalidate everything whenever the hub reports a new drop version.
        repositoryScope.launch {
            // stableVersion starts as null, so the first version emitted also invalidates
            // everything.
            var stableVersion: Any? = null
            OpenIMEventHub.messageDropVersion.collect { version ->
                if (version == stableVersion) return@collect
                stableVersion = version
                invalidateAll()
            }
        }

        repositoryScope.launch {
            while (true) {
                // Suspends for at least one event, then drains whatever is already queued, up to
                // RECEIVED_MESSAGE_BATCH_SIZE, without waiting. For example, 450 queued events are
                // processed as 200, 200 and 50.
                val batch = mutableListOf(messageInbox.receive())
                while (batch.size < RECEIVED_MESSAGE_BATCH_SIZE) {
                    batch.add(messageInbox.tryReceive().getOrNull() ?: break)
                }

                try {
                    processMessageBatch(batch)
                } catch (cancelled: CancellationException) {
                    // A CancellationException raised inside the batch only drops that batch.
                    // ensureActive rethrows it when the consumer coroutine itself was cancelled,
                    // ending the loop.
                    currentCoroutineContext().ensureActive()
                } catch (failure: Exception) {
                    // Any other failure drops only this batch; the loop keeps consuming.
                    Timber.w(failure, "Message batch of %d event(s) failed", batch.size)
                }
            }
        }
    }

    // Emits without suspending; when the buffer is full the drop is counted and
    // the affected room (or every room) is invalidated instead.
    private fun <T> MutableSharedFlow<T>.offerCounted(
        value: T,
        category: String,
        room: String? = null
    ) {
        if (tryEmit(value)) return
        ConversationListTelemetryRuntime.reportCategory(category)
        if (!room.isNullOrBlank()) {
            invalidateRoom(room)
        } else {
            invalidateAll()
        }
    }

    private suspend fun processMessageBatch(batch: List<OpenIMEvent.Message>) {
        // Owner and history session are read once, so every message in the batch is judged against
        // the same snapshot.
        val ownerId = getOwnerIdString()
        val historySession = historyRepository?.currentSession()
        val receivedMessages = batch.flatMap { event ->
            when (event) {
                is OpenIMEvent.Message.Received -> listOf(event.message)
                is OpenIMEvent.Message.OfflineReceived -> event.messages.orEmpty()
                else -> emptyList()
            }
        }

        // identifierCache memoizes one lookup per (peer or group, session type) within the batch,
        // so 50 messages from one group cost one SDK call. messageConversation is keyed by object
        // identity, so deliverReceived finds the id through the exact Message instance.
        val identifierCache = HashMap<Pair<String, Int>, String?>()
        val messageConversation = IdentityHashMap<Message, String>()
        if (ownerId.isNotBlank()) {
            for (message in receivedMessages ) {
                val source = conversationSource(message) ?: continue
                val conversationId = identifierCache.getOrPut(source) {
                    // If the SDK lookup fails, the synchronous local lookup is tried, except for
                    // session type 4, which has no fallback.
                    getConversationIDBySource(source.first, source.second)
                        ?: source.takeIf { it.second != 4 }
                            ?.let(::localConversationID)
                }
                if (conversationId.isNullOrBlank()) {
                    // A message with no conversation is not delivered. For any type except 4,
                    // every room is also invalidated so a refresh can pick it up; type-4 messages
                    // are skipped without that.
                    if (source.second != 4) invalidateAll()
                } else {
                    messageConversation[message] = conversationId
                }
            }
        }
        // One history refresh covers every conversation that has a message in this batch.
        val boundary = readBoundary(historySession, messageConversation.values.toSet())

        // Events are then dispatched in arrival order. All conversation lookups above finish
        // before the first event of the batch is published.
        for (event in batch) {
            when (event) {
                is OpenIMEvent.Message.Received -> deliverReceived(event.message, ownerId, historySession, messageConversation, boundary)
                is OpenIMEvent.Message.OfflineReceived -> event.messages?.forEach {
                    deliverReceived(it, ownerId, historySession, messageConversation, boundary)
                }
                is OpenIMEvent.Message.Revoked -> handleRevokedMessage(event.info)
                is OpenIMEvent.Message.C2CReadReceipt -> {
                    // Each C2C receipt becomes its own event. Missing user ids or id lists become
                    // empty, and the read time passes through normalizeReadTimeMillis.
                    event.receipts?.forEach { receipt ->
                        _readReceipts.offerCounted(
                            value = ReadReceiptEvent.C2CReceipt(
                                receipt.userID.orEmpty(),
                                receipt.msgIDList.orEmpty(),
                                MessageMapper.normalizeReadTimeMillis(receipt.readTime)
                            ),
                            category = "RepoReadReceipt"
                        )
                    }
                }
                is OpenIMEvent.Message.GroupReadReceipt -> event.receipt?.let { receipt ->
                    val messageIds = receipt.groupMessageReadInfo
                        ?.mapNotNull { it.clientMsgID }
                        ?.filter { it.isNotEmpty() }
                        .orEmpty()
                    // Group receipts keep only non-null, non-empty clientMsgIDs.
                    _readReceipts.offerCounted(
                        value = ReadReceiptEvent.GroupReceipt(
                            receipt.conversationID.orEmpty(),
                            messageIds
                        ),
                        category = "RepoReadReceipt"
                    )
                }
                is OpenIMEvent.Message.Deleted -> event.message?.clientMsgID
                    ?.takeIf { it.isNotBlank() }
                    ?.let { _deletedMessages.offerCounted(it, "RepoDeleted") }
                else -> Unit
            }
        }
    }

    /**
     * Called when the SDK reports a successful send. It caches and emits the sent message only if
     * the send still belongs to the current generation, owner and history session, and no delete
     * or recall suppressed it meanwhile. It holds sendStateLock, the lock that onLogout and
     * suppressSendResult also take, so either those changes are seen here or the publish finishes
     * first.
     */
    private fun publishSendSuccess(
        msg: Message,
        owner: String,
        generation: Long,
        conversationID: String,
        historySession: ConversationHistorySession?
    ) {
        synchronized(sendStateLock) {
            if (generation != sessionGeneration.get() || owner != getOwnerIdString() ||
                msg.clientMsgID in suppressedSendIds
            ) {
                return
            }
            if (historyRepository != null &&
                historySession != historyRepository.currentSession()
            ) {
                return
            }
            if (!rawReadable(msg)) return
            // cacheMessage takes sendStateLock again, which is allowed because JVM monitors are
            // reentrant.
            cacheMessage(msg)
            val entity = MessageMapper.toEntity(msg, owner, conversationID, burnDurationFor(owner, conversationID))
            // Only a row confirmed as sent is published as a new message.
            if (conversationID.isNotBlank() && entity.status == 2) {
                _newMessages.offerCounted(conversationID to entity, "RepoNewMessage", conversationID)
            }
        }
    }

    /** The raw conversation id for [msg], without collapsing the predicate to a Boolean. */
    internal fun rawConversationID(msg: Message): String? {
        // Session type 1 uses the peer; 2 and 3 use groupID; other types, including 4, give null.
        val myId = getOwnerIdString()
        val sid = when (msg.sessionType) {
            1 ->
                if (msg.sendID == myId) msg.recvID else msg.sendID
            2,
            3 -> msg.groupID
            else -> null
        }
        // The SDK lookup is synchronous; surrounding quotes are stripped as in
        // localConversationID.
        return sid?.takeIf { it.isNotBlank() }
            ?.let { OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(it, msg.sessionType) }
            ?.removeSurrounding("\"")
    }

    /** Readability of one raw SDK row in the current history session. */
    private fun rawReadable(msg: Message): Boolean {
        // Without a history repository every row is readable. A row whose conversation cannot be
        // derived is treated as unreadable.
        val repository = historyRepository ?: return true
        val conversationID = rawConversationID(msg) ?: return false
        return repository.isReadable(
            repository.currentSession(),
            conversationID,
            msg.seq
        )
    }

    /**
     * Refreshes a batch of conversations, falling back to one at a time when the batch fails;
     * conversations that still fail are reported as unconfirmed.
     */
    private suspend fun readBoundary(
        session: ConversationHistorySession?,
        conversationIDs: Set<String>
    ): BatchBoundary {
        val repository = historyRepository ?: return BatchBoundary(false, emptySet())
        if (conversationIDs.isEmpty()) return BatchBoundary(false, emptySet())
        val pending = HashSet<String>()
        try {
            // The batch refresh is tried first. If it fails, each conversation is retried alone so
            // one bad conversation cannot block the rest. For example, refreshing {a, b, c} fails,
            // a and c then succeed alone, and only b is returned as unconfirmed.
            repository.refresh(conversationIDs)
        } catch (e: CancellationException) {
            // A cancellation other than this coroutine's own is treated as a replaced session, so
            // deliverReceived drops the whole batch.
            currentCoroutineContext().ensureActive()
            return BatchBoundary(true, emptySet())
        } catch (e: Exception) {
            conversationIDs.forEach { conversationID ->
                try {
                    repository.refresh(listOf(conversationID))
                } catch (e: CancellationException) {
                    currentCoroutineContext().ensureActive()
                    return BatchBoundary(true, emptySet())
                } catch (e: Exception) {
                    pending += conversationID
                }
            }
        }
        // Comparing with the snapshot taken at the start of the batch catches a session swap that
        // happened during the refresh.
        val replaced = session != repository.currentSession()
        return BatchBoundary(replaced, pending)
    }

    /**
     * Drop history that is not currently readable and abort a read whose session was replaced.
     */
    private suspend fun readableMessages(
        session: ConversationHistorySession?,
        conversationID: String,
        messages: List<Message>
    ): List<Message> {
        val repository = historyRepository ?: return messages
        // The conversation is refreshed first, so isReadable judges seqs against current bounds. A
        // replaced session throws CancellationException, which propagates from every caller that
        // does not swallow cancellation.
        repository.refresh(listOf(conversationID))
        if (session != repository.currentSession()) {
            throw CancellationException("Message read session replaced")
        }
        return messages.filter { repository.isReadable(session, conversationID, it.seq) }
    }

    internal fun recordDeleted(clientMsgID: String) {
        // Records a delete under the current owner; isDeletedInSession reads the same ledger.
        deletionLedger.record(getOwnerIdString(), clientMsgID)
    }

    private fun recordHistoryFailure(
        conversationID: String,
        cursor: Message?,
        fromCallback: Boolean,
        errCode: Int,
        errMsg: String,
        returnedCount: Int,
        ownerId: String
    ) {
        // Sends one failed history page to telemetry, along with a supplier of the current owner
        // id. A missing cursor is sent as seq 0.
        HistoryLoadTelemetryRuntime.recordFailure(
            HistoryPageFailure(
                conversationID = conversationID,
                hasCursor = cursor != null,
                cursorSeq = cursor?.seq ?: 0L,
                fromCallback = fromCallback,
                errCode = errCode,
                errMsg = errMsg,
                returnedCount = returnedCount
            ),
            ownerId
        ) { getOwnerIdString() }
    }

    internal fun rememberBurnDuration(owner: String, conversationID: String?, seconds: Int, revision: Long) {
        // Blank owners or conversation ids are never stored.
        if (owner.isBlank() || conversationID.isNullOrBlank()) return
        synchronized(burnDurations) {
            val key = owner to conversationID
            // A write wins when its revision is at least the stored one, and a missing entry
            // counts as -1. Equal stamps overwrite, older stamps are dropped, and negative seconds
            // are stored as 0.
            if ((burnDurations[key]?.revision ?: -1L) <= revision) {
                burnDurations[key] = BurnSetting(seconds.coerceAtLeast(0), revision)
            }
        }
    }

    /** Scales down so the longer side is at most 720px. */
    private fun scaleBitmapTo720(src: Bitmap): Bitmap {
        val w = src.width
        val h = src.height
        // Example: 1920×1080 gives a ratio of 0.375 and a 720×405 result; 640×480 is returned
        // unchanged as the same bitmap.
        val max = maxOf(w, h)
        if (max <= 720) return src
        val ratio = 720f / max
        return Bitmap.createScaledBitmap(src, (w * ratio).toInt(), (h * ratio).toInt(), true)
    }

    /** Display name of a content Uri. A query error, null cursor or missing column
     *  falls back to the last segment of the Uri path. */
    private fun resolveFileNameFromUri(uri: Uri): String? {
        val ctx = VChatCore.appContext()
        // Only content Uris are queried; any other scheme goes straight to the path segment.
        if (uri.scheme == "content") {
            try {
                ctx.contentResolver.query(
                    uri,
                    null,
                    null,
                    null,
                    null
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndex(
                            android.provider.OpenableColumns.DISPLAY_NAME
                        )
                        if (nameIndex >= 0) return cursor.getString(nameIndex)
                    }
                }
            } catch (e: Exception) {
                Timber.w(e, "resolveFileNameFromUri query failed: $uri")
            }
        }
        // A Uri without a path yields null, and reconstructFromExternalFile then uses the cached
        // copy's file name.
        return uri.path?.substringAfterLast('/')
    }

    /**
     * getOrPut on a ConcurrentHashMap may build a spare flow under a race, but only one flow is
     * stored and returned to every caller.
     */
    private fun roomInvalidation(conversationID: String): MutableStateFlow<Long> =
        roomInvalidations.getOrPut(conversationID) { MutableStateFlow(0L) }

    // -------------------------------------------------------------------
    //  Send message
    // -------------------------------------------------------------------

    private suspend fun sendAndMap(
        conversationID: String,
        msg: Message,
        recvID: String,
        groupID: String,
        onProgress: ((Long) -> Unit)? = null
    ): ChatMessageEntity {
        // Owner, history session and generation are captured before sending, so both the success
        // callback and the final check judge against the session in which the send started.
        val ownerId = getOwnerIdString()
        val startedSession = historyRepository?.currentSession()
        // The outgoing message is cached before dispatch, so getOpenIMMessage and
        // getLocalBurnReadTimes can see it while in flight.
        cacheMessage(msg)
        val offlinePush = OfflinePushInfo()
        val startedGeneration = sessionGeneration.get()
        val sent = awaitTrackedSend(
            conversationID = conversationID,
            msg = msg,
            onProgress = onProgress,
            onSuccessObserved = { observed ->
                publishSendSuccess(
                    msg = observed,
                    owner = ownerId,
                    generation = startedGeneration,
                    conversationID = conversationID,
                    historySession = startedSession
                )
            }
        ) { callback ->
            OpenIMClient.getInstance().messageManager.sendMessage(
                callback,
                msg,
                recvID,
                groupID,
                offlinePush,
                false
            )
        }
        val completedGeneration = sessionGeneration.get()
        // A send that finished after a logout, account switch or history session swap surfaces as
        // CancellationException instead of an entity. Callers thus do not get a row for the new
        // session.
        if (
            completedGeneration != startedGeneration ||
            ownerId != getOwnerIdString() ||
            historyRepository?.let { it.currentSession() != startedSession } == true
        ) {
            throw CancellationException("Send completed in an expired login session")
        }
        return MessageMapper.toEntity(sent, ownerId, conversationID, burnDurationFor(ownerId, conversationID))
    }

    private suspend fun sendAndMapNotOss(
        conversationID: String,
        msg: Message,
        recvID: String,
        groupID: String
    ): ChatMessageEntity {
        // Follows the same flow as sendAndMap but dispatches through sendMessageNotOss, without
        // progress reporting. The createAndSend…ByURL methods, whose media is given as URLs, use
        // this path.
        val ownerId = getOwnerIdString()
        val startedSession = historyRepository?.currentSession()
        cacheMessage(msg)
        val offlinePush = OfflinePushInfo()
        val startedGeneration = sessionGeneration.get()
        val sent = awaitTrackedSend(
            conversationID = conversationID,
            msg = msg,
            onSuccessObserved = { observed ->
                publishSendSuccess(
                    msg = observed,
                    owner = ownerId,
                    generation = startedGeneration,
                    conversationID = conversationID,
                    historySession = startedSession
                )
            }
        ) { callback ->
            OpenIMClient.getInstance().messageManager.sendMessageNotOss(
                callback,
                msg,
                recvID,
                groupID,
                offlinePush,
                false
            )
        }
        val completedGeneration = sessionGeneration.get()
        if (
            completedGeneration != startedGeneration ||
            ownerId != getOwnerIdString() ||
            historyRepository?.let { it.currentSession() != startedSession } == true
        ) {
            throw CancellationException("Send completed in an expired login session")
        }
        return MessageMapper.toEntity(sent, ownerId, conversationID, burnDurationFor(ownerId, conversationID))
    }

    /// Marks the send as suppressed and drops its message from the in-flight cache.
    internal fun suppressSendResult(clientMsgID: String): Message? = synchronized(sendStateLock) {
        // Returns the cached message it removed, or null. For the rest of the session the id is
        // then skipped by cacheMessage and publishSendSuccess and reported as Missing by the state
        // reads.
        suppressedSendIds.add(clientMsgID)
        messageCache.remove(clientMsgID)
    }

    override suspend fun batchForwardMessages(
        messages: List<Any?>,
        userIDs: List<String>,
        groupIDs: List<String>
    ) = run {
        // Every element must be an SDK Message; any other element fails the cast before anything
        // is sent.
        val sdkMessages = messages.map { it as Message }
        val offlinePushInfo = OfflinePushInfo()
        recordingForwardFailures(BatchForwardErrorCodes) {
            forwardBatch(sdkMessages, userIDs, groupIDs, offlinePushInfo)
        }
    }

    override suspend fun createAndSendFileByURL(
        conversationID: String,
        recvID: String,
        groupID: String,
        sourceUrl: String,
        fileName: String,
        fileSize: Long,
        ex: String
    ): ChatMessageEntity {
        // The SDK result is asserted non-null with !!, so a null return throws
        // NullPointerException before any send is registered.
        val msg = OpenIMClient.getInstance().messageManager.createFileMessageByURL(
            FileElem().apply {
                this.sourceUrl = sourceUrl
                this.fileName = fileName
                this.fileSize = fileSize
            }
        )!!
        // ex is merged into the message's extras before sending; an empty ex leaves them
        // unchanged.
        applyCollectEx(msg, ex)
        return sendAndMapNotOss(conversationID, msg, recvID, groupID)
    }

    override suspend fun createAndSendImageByURL(
        conversationID: String,
        recvID: String,
        groupID: String,
        sourceUrl: String,
        bigUrl: String,
        snapshotUrl: String,
        width: Int,
        height: Int,
        ex: String
    ): ChatMessageEntity {
        val picInfo = PictureInfo().apply {
            this.url = sourceUrl
            this.width = width
            this.height = height
        }
        val bigPicInfo = PictureInfo().apply {
            // An empty big or snapshot URL falls back to the source URL; only the source picture
            // carries dimensions.
            this.url = bigUrl.ifEmpty { sourceUrl }
        }
        val smallPicInfo = PictureInfo().apply {
            this.url = snapshotUrl.ifEmpty { sourceUrl }
        }
        val msg = OpenIMClient.getInstance().messageManager.createImageMessageByURL(
            "",
            picInfo,
            bigPicInfo,
            smallPicInfo
        )!!
        applyCollectEx(msg, ex)
        return sendAndMapNotOss(conversationID, msg, recvID, groupID)
    }

    override suspend fun createAndSendSoundByURL(
        conversationID: String,
        recvID: String,
        groupID: String,
        sourceUrl: String,
        duration: Long,
        dataSize: Long,
        ex: String
    ): ChatMessageEntity {
        val msg = OpenIMClient.getInstance().messageManager.createSoundMessageByURL(
            SoundElem().apply {
                this.sourceUrl = sourceUrl
                this.duration = duration
                this.dataSize = dataSize
            }
        )!!
        applyCollectEx(msg, ex)
        return sendAndMapNotOss(conversationID, msg, recvID, groupID)
    }

    override suspend fun createAndSendVideoByURL(
        conversationID: String,
        recvID: String,
        groupID: String,
        videoUrl: String,
        snapshotUrl: String,
        duration: Long,
        videoSize: Long,
        ex: String
    ): ChatMessageEntity {
        val msg = OpenIMClient.getInstance().messageManager.createVideoMessageByURL(
            VideoElem().apply {
                this.videoUrl = videoUrl
                this.snapshotUrl = snapshotUrl
                this.duration = duration
                this.videoSize = videoSize
            }
        )!!
        applyCollectEx(msg, ex)
        return sendAndMapNotOss(conversationID, msg, recvID, groupID)
    }

    override suspend fun deleteMessage(conversationID: String, clientMsgID: String) {
        // The send result is suppressed only after the SDK delete succeeds, so an in-flight send
        // of the same message cannot republish it. On failure nothing is suppressed and the error
        // is rethrown.
        try {
            awaitOpenIM {
                OpenIMClient.getInstance().messageManager.deleteMessage(it, conversationID, clientMsgID)
            }
            suppressSendResult(clientMsgID)
        } catch (e: OpenIMException) {
            Timber.e(e, "deleteMessage failed: convID=$conversationID, clientMsgID=$clientMsgID")
            throw e
        }
    }

    override suspend fun deleteMessageForEveryone(conversationID: String, clientMsgID: String) {
        // Deletes from local storage and the server; suppression follows only on success, as in
        // deleteMessage.
        try {
            awaitOpenIM {
                OpenIMClient.getInstance().messageManager.deleteMessageFromLocalAndSvr(
                    it,
                    conversationID,
                    clientMsgID
                )
            }
            suppressSendResult(clientMsgID)
        } catch (e: OpenIMException) {
            Timber.e(e, "deleteMessageForEveryone failed: convID=$conversationID, clientMsgID=$clientMsgID")
            throw e
        }
    }

    // ==================== Deletion ====================


    override suspend fun deleteMessageLocally(conversationID: String, clientMsgID: String) {
        // Removes the message from the local store only, then drops any pending send result for it.
        try {
            awaitOpenIM { callback: OnBase<String> ->
                OpenIMClient.getInstance().messageManager.deleteMessageFromLocalStorage(
                    callback, conversationID, clientMsgID
                )
            }
            suppressSendResult(clientMsgID)
        } catch (e: OpenIMException) {
            Timber.e(e, "deleteMessageLocally failed: convID=$conversationID, clientMsgID=$clientMsgID")
            throw e
        }
    }

    /**
     * Forwards each source separately to every target. recordingForwardFailures records each
     * failed target code.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun forwardChatMessages(
        items: List<ForwardMessageItem>,
        userIDs: List<String>,
        groupIDs: List<String>
    ) = recordingForwardFailures(::failedForwardCodes) {
        forwardChatSources(items, userIDs, groupIDs, merge = false)
    }

    override suspend fun getConversationID(sessionId: Long, groupId: Long): String? =
        getConversationIDFromSdk(sessionId, groupId)

    override suspend fun getLocalBurnReadTimes(
        conversationID: String,
        clientMsgIDs: List<String>
    ): Map<String, Long> {
        val ownerId = getOwnerIdString()
        val generation = sessionGeneration.get()
        if (ownerId.isBlank() || conversationID.isBlank()) return emptyMap()
        // Blank ids are dropped and duplicates collapse, so an input with only blank ids returns
        // an empty map.
        val clientMsgIDSet = clientMsgIDs.filter(String::isNotBlank).toSet()
        if (clientMsgIDSet.isEmpty()) return emptyMap()

        return try {
            withTimeoutOrNull(3000L) {
                // Results belonging to a different login are discarded.
                if (sessionGeneration.get() != generation || getOwnerIdString() != ownerId) {
                    return@withTimeoutOrNull emptyMap<String, Long>()
                }
                // Only cached messages are consulted. Ids that are not cached, or that have no
                // positive hasReadTime, are left out, so the map can be smaller than the request.
                clientMsgIDSet.mapNotNull { id ->
                    messageCache[id]?.attachedInfoElem?.hasReadTime?.takeIf { it > 0 }?.let { id to it }
                }.toMap()
            } ?: emptyMap()
        } catch (e: CancellationException) {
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
                // The session snapshot is taken before the SDK call, so readableMessages can
                // reject a page from a replaced session.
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
                // NOT_LOCAL means the SDK returned no row with that seq. PRESENT means the anchor
                // survived the readable and status filters, and REMOVED means it was returned but
                // filtered out. For example, seq 42 returned with status 4 gives REMOVED.
                val anchorState = when {
                    rawMessages.isEmpty() -> AroundAnchorState.NOT_LOCAL
                    rawMessages.none { it.seq == seq } -> AroundAnchorState.NOT_LOCAL
                    filtered.any { it.seq == seq } -> AroundAnchorState.PRESENT
                    else -> AroundAnchorState.REMOVED
                }
                // isEnd is always false here. The cursor is the last raw row, including rows that
                // were filtered out.
                MessagePage(
                    messages = entities,
                    isEnd = false,
                    cursor = rawMessages.lastOrNull(),
                    anchorState = anchorState
                )
            } catch (e: OpenIMException) {
                Timber.e(
                    e,
                    "getMessagesAroundSeqWithSync failed: convID=$conversationID, " +
                        "seq=$seq, errCode=${e.errCode}"
                )
                // OpenIM errors become an empty page carrying the SDK code; other non-cancellation
                // failures use -1.
                MessagePage(messages = emptyList(), isEnd = false, cursor = null, errCode = e.errCode)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "getMessagesAroundSeqWithSync unexpected error: convID=$conversationID, seq=$seq")
                MessagePage(messages = emptyList(), isEnd = false, cursor = null, errCode = -1)
            }
        }

    override fun getOpenIMMessage(clientMsgID: String): Message? =
        messageCache[clientMsgID]?.takeIf(::rawReadable)

    override fun isDeletedInSession(clientMsgID: String): Boolean =
        deletionLedger.contains(getOwnerIdString(), clientMsgID)

    override suspend fun isRemovedLocally(conversationID: String, clientMsgID: String): Boolean {
        // A missing owner, a timeout after 3 s or an SDK failure all report the message as not
        // removed; cancellation still propagates.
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

    override suspend fun loadMessages(
        conversationID: String,
        cursor: Any?,
        count: Int
    ): MessagePage {
        // The session snapshot for readableMessages is taken before the login checks.
        val session = historyRepository?.currentSession()
        Timber.d("[LOAD_DEBUG] loadMessages START: convID=$conversationID, cursor=${cursor != null}, count=$count")
        if (!VChatCore.openIMClientManager.isLoggedIn()) {
            Timber.d("[LOAD_DEBUG] not logged in, returning empty")
            // 10009 is also the code that queryMessageSendState maps to SessionUnavailable. The
            // caller's own cursor is returned so it can retry from the same place.
            return MessagePage(messages = emptyList(), isEnd = false, cursor = cursor, errCode = 10009)
        }
        val ownerId = getOwnerIdString()
        if (ownerId.isBlank()) {
            Timber.d("[LOAD_DEBUG] ownerId blank, returning empty")
            return MessagePage(messages = emptyList(), isEnd = false, cursor = cursor, errCode = 10009)
        }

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
            val rawMessages = result.messageList ?: emptyList()
            // A session swap throws CancellationException here. Only OpenIMException is caught
            // below, so it propagates.
            val messages = readableMessages(session, conversationID, rawMessages)

            Timber.d("[LOAD_DEBUG] getAdvancedHistoryMessageList returned: ${messages.size} messages, " +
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

            // 诊断：发送超时
            val stuckSending = entities.count { it.isSending }
            if (stuckSending > 0) {
                Timber.w("[SEND_TIMEOUT] loadMessages: $stuckSending messages still status=1 (pending) in convID=$conversationID")
            }

            // The next cursor is the oldest readable row by sendTime, then seq. It is taken before
            // the status filter, so hidden rows still advance paging. For example, rows (t=10,
            // seq=5) and (t=10, seq=4) pick seq 4.
            val nextCursor = messages.minWithOrNull(
                compareBy<Message> { it.sendTime }.thenBy { it.seq }
            )
            val pageErrCode = result.errCode
            // Code 0 marks this conversation's history as recovered. Any other code is recorded
            // with fromCallback true, since the SDK returned an error page rather than throwing.
            if (pageErrCode == 0) {
                HistoryLoadTelemetryRuntime.markRecovered(conversationID, cursorMessage != null)
            } else {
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
            // On an error page the old cursor is kept and isEnd is false, so the next call repeats
            // the same request.
            MessagePage(
                messages = entities,
                isEnd = pageErrCode == 0 && result.isEnd,
                cursor = if (pageErrCode == 0) nextCursor else cursor,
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
            MessagePage(messages = emptyList(), isEnd = false, cursor = cursor, errCode = e.errCode)
        }
    }

    override suspend fun loadNewerMessages(
        conversationID: String,
        anchor: Any?,
        count: Int
    ): MessagePage {
        val session = historyRepository?.currentSession()
        Timber.d("[LOAD_DEBUG] loadNewerMessages START: convID=$conversationID, anchor=${anchor != null}, count=$count")
        if (!VChatCore.openIMClientManager.isLoggedIn()) {
            Timber.d("[LOAD_DEBUG] loadNewerMessages: not logged in, returning empty")
            return MessagePage(messages = emptyList(), isEnd = false, cursor = anchor, errCode = 10009)
        }
        val ownerId = getOwnerIdString()
        if (ownerId.isBlank()) {
            Timber.d("[LOAD_DEBUG] loadNewerMessages: ownerId blank, returning empty")
            return MessagePage(messages = emptyList(), isEnd = false, cursor = anchor, errCode = 10009)
        }
        return try {
            // A non-Message anchor is passed to the SDK as null.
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
            // Error pages keep the caller's anchor. Otherwise the next anchor is the last readable
            // row in the order the reverse query returned.
            MessagePage(
                messages = entities,
                isEnd = result.errCode == 0 && result.isEnd,
                cursor = if (result.errCode == 0) messages.lastOrNull() else anchor,
                errCode = result.errCode
            )
        } catch (e: OpenIMException) {
            Timber.e(e, "loadNewerMessages failed: convID=$conversationID, errCode=${e.errCode}")
            MessagePage(messages = emptyList(), isEnd = false, cursor = anchor, errCode = e.errCode)
        } catch (e: CancellationException) {
            // Cancellation, including a replaced session from readableMessages, propagates; other
            // exceptions become an empty page with -1.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "loadNewerMessages unexpected error: convID=$conversationID")
            MessagePage(messages = emptyList(), isEnd = false, cursor = anchor, errCode = -1)
        }
    }

    override suspend fun loadRecoveryMessages(
        conversationID: String,
        cursor: Any?,
        count: Int
    ): RecoveryMessagePage {
        val session = historyRepository?.currentSession()
        // Owner and SDK session epoch are captured before waiting on the lock and compared again
        // after it.
        val authInfo = VChatCore.openIMClientManager
        val owner = authInfo.currentUserID
        val pageEpoch = authInfo.sessionEpoch.value
        if (!authInfo.isLoggedIn || owner.isBlank()) {
            return RecoveryMessagePage(MessagePage(emptyList(), false, cursor, 10009))
        }
        // One Mutex per conversation, created lazily. putIfAbsent makes racing callers share
        // whichever Mutex was stored first.
        val lock = recoveryReadLocks[conversationID]
            ?: Mutex().let { created ->
                recoveryReadLocks.putIfAbsent(conversationID, created) ?: created
            }
        lock.withLock {
            // The session is checked again after acquiring the lock, since the wait may have
            // spanned a logout.
            if (owner != authInfo.currentUserID || pageEpoch != authInfo.sessionEpoch.value) {
                return RecoveryMessagePage(MessagePage(emptyList(), false, cursor, 10009))
            }
            return try {
                // The load finishes even if the caller is cancelled. ensureActive then throws the
                // pending cancellation before the result is used.
                val result: AdvancedMessage = withContext(NonCancellable) {
                    LoadRecoveryMessagesSuspend(conversationID, cursor, count).load()
                }
                coroutineContext.ensureActive()
                if (owner != authInfo.currentUserID || pageEpoch != authInfo.sessionEpoch.value) {
                    return RecoveryMessagePage(MessagePage(emptyList(), false, cursor, 10009))
                }
                // An error page is still mapped: any rows it returned are used, the old cursor is
                // kept and isEnd is false.
                if (result.errCode != 0) {
                    Timber.w("loadRecoveryMessages incomplete: errCode=%d, %s", result.errCode, result.errMsg)
                }
                val messages = result.messageList ?: emptyList()
                val readableMessages = readableMessages(session, conversationID, messages)
                val nextCursor = readableMessages.minWithOrNull(
                    compareBy<Message> { it.sendTime }.thenBy { it.seq }
                )
                val visibleMessages = readableMessages.filter { it.status < 4 }

                val entities = visibleMessages.map { msg ->
                    cacheMessage(msg)
                    MessageMapper.toEntity(msg, owner, conversationID, burnDurationFor(owner, conversationID))
                }
                // Besides the page, reports the smallest positive seq and the largest seq among
                // readable rows, each 0 when there are none, plus the next cursor's clientMsgID.
                // For example, seqs 0, 7 and 9 give 7 and 9.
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
                throw error
            } catch (error: OpenIMException) {
                // Only OpenIM errors become an error page. Other exceptions propagate, and
                // withLock releases the lock on the way out.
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
            // SDK failures are logged and swallowed, so the caller cannot tell whether the
            // conversation was marked.
            awaitOpenIM(MarkAsReadRequest(conversationID))
        } catch (e: OpenIMException) {
            Timber.e(e, "markAsRead failed: convID=$conversationID")
        }
    }

    override suspend fun mergeForwardChatMessages(
        items: List<ForwardMessageItem>, userIDs: List<String>, groupIDs: List<String>
    ): List<ForwardTargetResult> = recordingForwardFailures(::failedForwardCodes) {
        // Sends one merged chat-history message per target; failed target codes are recorded the
        // same way as for single forwards.
        forwardChatSources(items, userIDs, groupIDs, merge = true)
    }

    /**
     * No replay, so a subscriber only sees messages emitted after it starts collecting.
     */
    override fun observeAllNewMessages(): Flow<Pair<String, ChatMessageEntity>> =
        _newMessages.asSharedFlow()

    override fun observeDeletedMessages(): Flow<String> = _deletedMessages

    override fun observeNewMessages(conversationID: String): Flow<ChatMessageEntity> {
        // Each collector filters the shared stream, seeing only entities for its conversation.
        return _newMessages.filter { it.first == conversationID }.map { it.second }
    }

    override fun observeDeletionLedgerVersion(): Flow<Long> = ledgerVersion

    override fun observeRevokedMessages(): Flow<RevokedMessageEvent> = _revokedMessages

    override fun observeReadReceipts(): Flow<ReadReceiptEvent> = _readReceipts

    override fun observeRoomInvalidation(conversationID: String): Flow<Long> {
        // Emits the sum of the room, global and hub drop counters, so a bump in any of them
        // changes the value. For example, room 2, global 5 and drop 1 emit 8, and a room bump then
        // emits 9.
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
        synchronized(sendStateLock) {
            // Bumping the generation inside the lock makes every pending send, state read, forward
            // and quote lookup that captured the old generation discard its result.
            sessionGeneration.incrementAndGet()
            messageCache.clear()
            quoteClearRevisions.clear()
            suppressedSendIds.clear()
            activeNativeSends.clear()
            deletionLedger.clear()
            pendingSuppress.clear()
        }
        // The conversation id cache and burn settings are keyed by owner and are emptied as well,
        // under their own synchronization.
        convIdCache.clear()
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
        // With no owner the query is not attempted.
        if (ownerId.isBlank()) return MessageSendState.SessionUnavailable
        return try {
            // Bounded by REFETCH_TIMEOUT_MS; a timeout reports QueryFailed.
            withTimeoutOrNull(REFETCH_TIMEOUT_MS) {
                val params = SearchParams().apply {
                    setConversationID(conversationID)
                    setClientMsgIDList(listOf(clientMsgID))
                }
                val result = awaitOpenIM<SearchResult> { callback ->
                    OpenIMClient.getInstance().messageManager.searchLocalMessages(callback, params)
                }
                // Rows from every search group are considered; the first one with the exact id is
                // used.
                val message = result.findResultItems
                    ?.flatMap { item -> item.messageList ?: emptyList<Message>() }
                    ?.firstOrNull { it.clientMsgID == clientMsgID }
                if (message == null) {
                    MessageSendState.Missing
                } else {
                    // Result may arrive after the caller moved to another account/session.
                    // Validate both generation and owner inside the same lock used by logout.
                    synchronized(sendStateLock) {
                        if (generation != sessionGeneration.get() || ownerId != getOwnerIdString()) {
                            return@withTimeoutOrNull MessageSendState.SessionUnavailable
                        }
                        if (suppressedSendIds.contains(clientMsgID)) {
                            return@withTimeoutOrNull MessageSendState.Missing
                        }
                        // The read-back row refreshes the cache, unless rawReadable rejects it.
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
            // An SDK 10009 maps to SessionUnavailable, the same code loadMessages returns when not
            // logged in.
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
        // Null means the read-back cannot be used: no owner, blank conversation, session changed,
        // timeout or failure. An empty map means no usable ids were requested.
        if (ownerId.isBlank() || conversationID.isBlank()) return null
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
                val messagesByID = result.findResultItems
                    ?.flatMap { item -> item.messageList ?: emptyList<Message>() }
                    .orEmpty()
                    .associateBy { it.clientMsgID }
                synchronized(sendStateLock) {
                    if (generation != sessionGeneration.get() || ownerId != getOwnerIdString()) {
                        return@withTimeoutOrNull null
                    }
                    // Every requested id gets an entry. It is Missing when the search did not
                    // return the id or the id is suppressed. Otherwise it is Found, with the same
                    // status-3-to-1 adjustment as queryMessageSendState.
                    requested.associateWith { clientMsgID ->
                        val message = messagesByID[clientMsgID]
                            ?: return@associateWith MessageSendState.Missing
                        if (clientMsgID in suppressedSendIds) return@associateWith MessageSendState.Missing
                        cacheMessage(message)
                        val entity = MessageMapper.toEntity(
                            message,
                            ownerId,
                            conversationID,
                            burnDurationFor(ownerId, conversationID),
                        )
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

        // Images go through OpenIMImageMessageFactory. Video reads the duration and writes a JPEG
        // thumbnail first, so a thumbnail failure aborts the whole reconstruction. Audio reads
        // only the duration. Anything else becomes a file named from the Uri's display name or,
        // failing that, the cached copy's name.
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
        // Any builder returning null ends in IllegalStateException naming the MIME type and path.
        return message ?: throw IllegalStateException(
            "SDK createXxxMessageFromFullPath returned null: mimeType=$mimeType, path=$filePath"
        )
    }

    override suspend fun reconstructFromFavorite(collect: Collect): Message {
        val msgMgr = OpenIMClient.getInstance().messageManager
        // collect.type picks the message kind. Image, file, audio and video all need a non-blank
        // filePath, and each created message gets collect.ex merged in.
        return when (collect.type) {
            "txt" -> msgMgr.createTextMessage(collect.content).apply { applyCollectEx(this, collect.ex) }
            "pic" -> {
                val url = collect.filePath
                if (url.isBlank()) throw IllegalArgumentException("Empty filePath for PIC collect ${collect.id}")
                val src = PictureInfo().apply { this.url = url; width = 0; height = 0 }
                val big = PictureInfo().apply { this.url = url }
                val sm = PictureInfo().apply {
                    // An empty small-picture path falls back to the full image URL.
                    this.url = if (collect.smallPicturePath.isNotEmpty()) collect.smallPicturePath else url
                }
                msgMgr.createImageMessageByURL("", src, big, sm).apply { applyCollectEx(this, collect.ex) }
            }
            "file" -> {
                val url = collect.filePath
                if (url.isBlank()) throw IllegalArgumentException("Empty filePath for FILE collect ${collect.id}")
                // File content is "name|size", split at the first pipe only. "report.pdf|2048"
                // gives size 2048, while "report.pdf" alone or a non-numeric size gives 0.
                val parts = collect.content.split("|", limit = 2)
                val name = parts.firstOrNull() ?: ""
                val size = parts.getOrElse(1) { "0" }.toLongOrNull() ?: 0L
                val elem = FileElem().apply { sourceUrl = url; fileName = name; fileSize = size }
                msgMgr.createFileMessageByURL(elem).apply { applyCollectEx(this, collect.ex) }
            }
            "audio" -> {
                val url = collect.filePath
                if (url.isBlank()) throw IllegalArgumentException("Empty filePath for AUDIO collect ${collect.id}")
                val elem = SoundElem().apply {
                    sourceUrl = url
                    duration = collect.duration
                    dataSize = collect.dataSize
                }
                msgMgr.createSoundMessageByURL(elem).apply { applyCollectEx(this, collect.ex) }
            }
            "video" -> {
                val url = collect.filePath
                if (url.isBlank()) throw IllegalArgumentException("Empty filePath for VIDEO collect ${collect.id}")
                val elem = VideoElem().apply {
                    videoUrl = url
                    snapshotUrl = collect.smallPicturePath
                    duration = collect.duration
                    videoSize = collect.videoSize
                }
                msgMgr.createVideoMessageByURL(elem).apply { applyCollectEx(this, collect.ex) }
            }
            else -> throw IllegalArgumentException("Unknown collect.type: ${collect.type}")
        }
    }

    override suspend fun reconstructFromUrlItem(urlItem: UrlItem): Message {
        val msgMgr = OpenIMClient.getInstance().messageManager
        return when (urlItem.type) {
            "pic" -> {
                val src = PictureInfo().apply { url = urlItem.url; width = 0; height = 0 }
                val big = PictureInfo().apply { url = urlItem.url }
                val sm = PictureInfo().apply { url = urlItem.url }
                msgMgr.createImageMessageByURL("", src, big, sm)
            }
            "file" -> {
                // File items split at the first two pipes: "u|n|x" gives url u and name n, and the
                // rest is ignored. Size is always 0.
                val parts = urlItem.url.split("|", limit = 3)
                val url = parts.firstOrNull() ?: urlItem.url
                val name = parts.getOrElse(1) { "" }
                val elem = FileElem().apply { sourceUrl = url; fileName = name; fileSize = 0 }
                msgMgr.createFileMessageByURL(elem)
            }
            "audio" -> {
                val parts = urlItem.url.split("|", limit = 2)
                val url = parts.firstOrNull() ?: urlItem.url
                // The url is the part before the first pipe. The duration comes from
                // parseNumberAfterPipe on the whole string, or 0 when it yields nothing.
                val duration = urlItem.url.parseNumberAfterPipe() ?: 0L
                val elem = SoundElem().apply { sourceUrl = url; this.duration = duration; dataSize = 0 }
                msgMgr.createSoundMessageByURL(elem)
            }
            "video" -> {
                // Video uses the whole string as its URL with no snapshot, duration or size.
                val elem = VideoElem().apply { videoUrl = urlItem.url; snapshotUrl = ""; duration = 0; videoSize = 0 }
                msgMgr.createVideoMessageByURL(elem)
            }
            else -> msgMgr.createTextMessage(urlItem.url)
        }
    }

    override suspend fun resolveNativeMessage(conversationID: String, clientMsgID: String): Message {
        require(conversationID.isNotBlank() && clientMsgID.isNotBlank())
        val ownerId = getOwnerIdString()
        val sessionGeneration = sessionGeneration.get()
        // These snapshots let resolveNativeMessageCheckCurrent cancel the lookup if the
        // conversation was cleared, the user logged out or the account changed in between.
        val clearRevision = quoteClearRevisions[conversationID] ?: 0L
        val manager = VChatCore.openIMClientManager
        val sessionEpoch = manager.sessionEpoch.value

        // History is refreshed first, so rawReadable judges the cached copy against current
        // bounds.
        historyRepository?.refresh(listOf(conversationID))
        synchronized(sendStateLock) {
            resolveNativeMessageCheckCurrent(ownerId, this, sessionGeneration, sessionEpoch, manager, clearRevision, conversationID, clientMsgID)
            // A cached copy is returned only if it is usable and its derived conversation id
            // equals the requested one; otherwise the local store is searched.
            messageCache[clientMsgID]?.takeIf { resolveNativeMessageUsable(clientMsgID, this, it) }?.let {
                // 1 = single chat (peer is the other side), 2/3 = group chats
                val peer = when (it.sessionType) {
                    1 -> if (it.sendID == ownerId) it.recvID else it.sendID
                    2, 3 -> it.groupID
                    else -> null
                }
                if (!peer.isNullOrBlank()) {
                    val id = OpenIMClient.getInstance().conversationManager
                        .getConversationIDBySessionType(peer, it.sessionType)?.removeSurrounding("\"")
                    if (id == conversationID) return it
                }
            }
        }
        val searchParams = SearchParams().apply {
            this.conversationID = conversationID
            clientMsgIDList = listOf(clientMsgID)
        }
        val result = awaitOpenIM<SearchResult> { callback ->
            OpenIMClient.getInstance().messageManager.searchLocalMessages(callback, searchParams)
        }
        // History is refreshed again after the search, before rows are checked for readability
        // under the lock.
        historyRepository?.refresh(listOf(conversationID))
        currentCoroutineContext().ensureActive()
        synchronized(sendStateLock) {
            resolveNativeMessageCheckCurrent(ownerId, this, sessionGeneration, sessionEpoch, manager, clearRevision, conversationID, clientMsgID)
            // The first usable row in the requested conversation wins. If none qualifies,
            // IllegalStateException("Quote source unavailable") is thrown.
            val native = result.findResultItems
                ?.filter { it.conversationID == conversationID }
                ?.flatMap { it.messageList ?: emptyList() }
                ?.firstOrNull { candidate -> resolveNativeMessageUsable(clientMsgID, this, candidate) }
                ?: error("Quote source unavailable")
            cacheMessage(native)
            return native
        }
    }

    override suspend fun revokeMessage(
        conversationID: String,
        clientMsgID: String,
    ) {
        val manager = VChatCore.openIMClientManager
        val ownerId = manager.currentUserID
        val ownerEpoch = manager.sessionEpoch.value
        val generation = sessionGeneration.get()
        try {
            // A locally sent message without a server seq may indicate a stale socket
            withTimeoutOrNull(3_500) {
                // Calls the top-level readMessageStates from ReadMessageStates.kt, whose values
                // are ChatMessageEntity. A sent message of the owner with seq 0 triggers a socket
                // check before the recall. The preflight's outcome is otherwise ignored, and its
                // timeout is silent.
                val existing = readMessageStates(listOf(clientMsgID), generation, this@IMMessageRepository, ownerId, conversationID)?.get(clientMsgID) as? ChatMessageEntity
                if (existing?.isSendSuccess == true && existing.sendID == ownerId &&
                    existing.seq == 0L) {
                    revokeMessageCheckSession(ownerId, manager, ownerEpoch, generation, this@IMMessageRepository)
                    checkSocketHealth()
                }
            }

            coroutineContext.ensureActive()

            // The session is checked before the SDK call, again under sendStateLock before
            // suppression, and on failure. A recall that spans a logout therefore surfaces as
            // cancellation.
            revokeMessageCheckSession(ownerId, manager, ownerEpoch, generation, this)

            awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance()
                    .messageManager
                    .revokeMessage(
                        callback,
                        conversationID,
                        clientMsgID,
                    )
            }

            synchronized(sendStateLock) {
                revokeMessageCheckSession(ownerId, manager, ownerEpoch, generation, this)
                // suppressSendResult takes sendStateLock again, which the reentrant monitor
                // allows.
                suppressSendResult(clientMsgID)
            }
        } catch (e: OpenIMException) {
            // If the session changed, cancellation replaces the SDK error; otherwise the SDK error
            // is logged and rethrown.
            revokeMessageCheckSession(ownerId, manager, ownerEpoch, generation, this)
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
                // A missing result list yields no results.
                val searchItems = result.searchResultItems ?: return@withContext emptyList()

                // Each group's messages pass through readableMessages, so messageCount is the
                // readable count, not the SDK's.
                searchItems.map { item ->
                    val convId = item.conversationID ?: ""
                    val highlightKeywords = mapHighlightsFromItem(item)
                    val matchedMessages = readableMessages(
                        historySession,
                        convId,
                        item.messageList ?: emptyList(),
                    )

                    SearchMessageResult(
                        conversationID = convId,
                        showName = item.showName ?: "",
                        faceURL = item.faceURL ?: "",
                        messageCount = matchedMessages.size,
                        messages =
                            matchedMessages.map { m ->
                                MessageMapper.toEntity(m, ownerId, convId)
                            },
                        highlights = highlightKeywords,
                    )
                }
            } catch (e: OpenIMException) {
                Timber.e(e, "searchMessages failed: convId=$conversationID, keyword=$keyword")
                // Only OpenIM errors are swallowed. A session swap in readableMessages propagates
                // as cancellation.
                emptyList()
            }
        }


    override suspend fun searchMessagesByContent(
        keywordList: List<String>,
        conversationID: String,
        contentTypes: List<Int>,
        startTime: Long,
        endTime: Long,
    ): List<SearchMessageResult> = withContext(Dispatchers.IO) {
        val session = historyRepository?.currentSession()
            // Cloud search request as JSON: message scope, keywordListMatchType 0, the
            // conversation, the content types and the time window.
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
            // The per-group counts are summed to compare with totalCount; for example, groups of 3
            // and 4 messages must report a totalCount of 7.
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
            check(returnedMessageCount == result.totalCount) {
                "Cloud search total does not match returned messages"
            }
            val ownerId = getOwnerIdString()
            groupedItems.map { item ->
                val conversationId = checkNotNull(item.conversationID)
                check(
                    conversationId.isNotBlank() &&
                        (conversationID.isEmpty() || conversationId == conversationID),
                ) { "Unexpected cloud search conversation" }
                val messages = checkNotNull(item.messageList)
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
        try {
            // One call fetches all matches, passing 0, 1000 and 0 after the type list.
            val result = awaitOpenIM<SearchResult> { callback ->
                OpenIMClient.getInstance().messageManager.searchMultimediaMessage(
                    conversationID, messageTypes, 0, 1000, 0, callback,
                )
            }
            // Messages from every result group are flattened into one list for the requested
            // conversation.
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
            // OpenIM errors return a result with only the error code; other exceptions propagate.
            MultimediaSearchResult(errCode = e.errCode)
        }
    }

    override suspend fun sendAtMessage(
        conversationID: String, recvID: String, groupID: String,
        text: String, atUserIds: List<String>,
    ): ChatMessageEntity {
        val msg = OpenIMClient.getInstance().messageManager
            .createTextAtMessage(text, atUserIds, null, null)
        // Goes through sendAndMap, so the at-message gets the same session checks as any other
        // send.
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
        // A null virtualId is passed as an empty string.
        val msg = CardMessageFactory.create(cardUserId, nickname, faceURL, virtualId.orEmpty())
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
        // A null from the factory fails before any send is registered.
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
        // Anything other than an SDK Message is rejected before sending.
        val msg = preparedMessage as? Message
            ?: throw IllegalArgumentException("preparedMessage must be an OpenIM Message")
        return sendAndMap(conversationID, msg, recvID, groupID, onProgress)
    }

    /**
     * The quoted message is resolved first. A removed, unreadable or session-stale quote therefore
     * fails before anything is created or sent.
     */
    override suspend fun sendQuoteMessage(
        conversationID: String,
        recvID: String,
        groupID: String,
        text: String,
        quoteMsgClientId: String,
    ) = sendAndMap(
        conversationID,
        OpenIMClient.getInstance().messageManager.createQuoteMessage(
            text,
            resolveNativeMessage(conversationID, quoteMsgClientId) as Message,
        )!!,
        recvID,
        groupID,
    )

    /**
     * A null ex is treated as empty, which leaves the message's extras unchanged.
     */
    override suspend fun sendTextMessage(
        conversationID: String,
        recvID: String,
        groupID: String,
        text: String,
        ex: String?,
    ) = sendAndMap(
        conversationID,
        OpenIMClient.getInstance().messageManager.createTextMessage(text)!!.also { message ->
            applyCollectEx(message, ex.orEmpty())
        },
        recvID,
        groupID,
    )

    override suspend fun sendTypingStatus(conversationID: String, recvID: String) {
        try {
            // Only recvID goes to the SDK. Failures are logged at debug level and do not reach the
            // caller.
            awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance().messageManager.typingStatusUpdate(callback, recvID, "")
            }
        } catch (e: Exception) {
            Timber.d(e, "sendTypingStatus failed")
        }
    }

    /**
     * Progress arrives from sendAndMap as Long and is handed to the caller as Int. The MIME type
     * is fixed to video/mp4.
     */
    override suspend fun sendVideoMessage(
        conversationID: String,
        recvID: String,
        groupID: String,
        videoPath: String,
        duration: Long,
        snapshotPath: String?,
        onProgress: ((Int) -> Unit)?,
    ) = sendAndMap(
        conversationID,
        OpenIMClient.getInstance().messageManager
            .createVideoMessageFromFullPath(videoPath, "video/mp4", duration, snapshotPath)!!,
        recvID,
        groupID,
        onProgress?.let { progress -> { value: Long -> progress(value.toInt()) } },
    )

    companion object {
        // Upper bound on events drained from messageInbox for one processMessageBatch call.
        private const val RECEIVED_MESSAGE_BATCH_SIZE = 200

        // A changed owner, generation, SDK epoch or conversation clear revision throws
        // CancellationException, marking the lookup stale. A suppressed source throws
        // IllegalStateException instead, so callers can tell removal from staleness.
        private fun resolveNativeMessageCheckCurrent(
            owner: String,
            repository: IMMessageRepository,
            generation: Long,
            epoch: Long,
            manager: OpenIMClientManager,
            revision: Long,
            conversationID: String,
            clientMsgID: String
        ) {
            // A conversation that was never cleared has revision 0, matching the default captured
            // in resolveNativeMessage.
            val requiredRevision = repository.quoteClearRevisions[conversationID] ?: 0L
            if (
                owner != repository.getOwnerIdString() ||
                generation != repository.sessionGeneration.get() ||
                epoch != manager.sessionEpoch.value ||
                revision != requiredRevision
            ) throw CancellationException("Quote lookup invalidated")
            check(clientMsgID !in repository.suppressedSendIds) { "Quote source removed" }
        }

        // A message is usable as a quote when it has the requested id, status 2, a content type
        // below 1000 and is readable.
        private fun resolveNativeMessageUsable(
            clientMsgID: String,
            repository: IMMessageRepository,
            message: Message
        ): Boolean =
            message.clientMsgID == clientMsgID &&
                message.status == 2 &&
                message.contentType < 1000 &&
                repository.rawReadable(message)

        // Throws CancellationException if the user, SDK session epoch or repository generation
        // changed since the recall began.
        private fun revokeMessageCheckSession(
            userID: String,
            manager: OpenIMClientManager,
            epoch: Long,
            generation: Long,
            repository: IMMessageRepository
        ) {
            if (userID != manager.currentUserID ||
                epoch != manager.sessionEpoch.value ||
                generation != repository.sessionGeneration.get()
            ) {
                throw CancellationException("Recall session changed")
            }
        }

        // Timeout shared by queryMessageSendState and readMessageStates.
        private const val REFETCH_TIMEOUT_MS = 3_000L
    }
}
