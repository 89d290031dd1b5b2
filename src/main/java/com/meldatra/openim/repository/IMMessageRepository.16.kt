package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.event.on
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import timber.log.Timber

/**
 * Its default scope pairs SupervisorJob with Dispatchers.IO, so one failing collector does not
 * cancel the others. The hook is detached only when the scope's job completes, which for the
 * default scope means cancellation.
 */
class IMMessageRepository(
    private val repositoryScope: kotlinx.coroutines.CoroutineScope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.IO
    ),
    /**
     * Emits when local messages are cleared; the repository drops its
     * in-memory [messageCache] in response.
     */
    private val messagesCleared: kotlinx.coroutines.flow.Flow<String> = kotlinx.coroutines.flow.emptyFlow(),
    private val historyRepository: com.meldatra.core.repository.contract.IConversationHistoryRepository? = null,
    // Socket health check hook; a no-op by default.
    forwardSocketCheck: (String) -> Unit = { },
) : com.meldatra.core.repository.contract.IMessageRepository {

    /** Socket health check hook used by sends. */
    internal val checkSocketHealth: (String) -> Unit = forwardSocketCheck

    // Flow for new messages
    private val _newMessages = kotlinx.coroutines.flow.MutableSharedFlow<Pair<String, com.meldatra.core.database.entity.ChatMessageEntity>>(
        extraBufferCapacity = 64,
    )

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

    // Per-room invalidation epochs, keyed by conversation.
    private val roomInvalidations =
        java.util.concurrent.ConcurrentHashMap<String, kotlinx.coroutines.flow.MutableStateFlow<Long>>()

    // Identity of the current socket session.
    internal val sessionGeneration = java.util.concurrent.atomic.AtomicLong()

    /** Lock guarding the send state. */
    internal val sendStateLock = Any()

    /** In-flight native sends, keyed by client message id. */
    internal val activeNativeSends =
        java.util.concurrent.ConcurrentHashMap<String, NativeSendAttempt>()

    /** Send ids suppressed after the owner deleted them. */
    internal val suppressedSendIds: MutableSet<String> = java.util.LinkedHashSet()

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

    // Quote-clear revision per conversation.
    internal val quoteClearRevisions =
        java.util.concurrent.ConcurrentHashMap<String, Long>()

    /** Native messages cached by client message id. */
    internal val messageCache =
        java.util.concurrent.ConcurrentHashMap<String, Message>()

    private val convIdCache =
        java.util.concurrent.ConcurrentHashMap<Triple<String, Long, Long>, String>()

    internal val burnRevision = java.util.concurrent.atomic.AtomicLong()

    private val burnDurations = object : java.util.LinkedHashMap<String, BurnSetting>() {}

    // Runs after the properties declared above it are initialized, so ingressHook, the ledger and
    // the flows exist before being used here.
    init {
        // The hub holds a single global hook, so the most recently constructed repository receives
        // delete events.
        com.meldatra.openim.event.OpenIMEventHub.onMessageDeleted = ingressHook
        // Once the scope completes, detach the hook unless another instance has replaced it.
        repositoryScope.coroutineContext[Job]?.invokeOnCompletion {
            // The identity check keeps a newer instance's hook in place. Replacing it with a no-op
            // rather than null leaves the hub with a callable hook.
            if (com.meldatra.openim.event.OpenIMEventHub.onMessageDeleted === ingressHook) {
                com.meldatra.openim.event.OpenIMEventHub.onMessageDeleted = { }
            }
        }
        // Keeps ledgerVersion in step with every version the ledger publishes, for readers that
        // only see this repository.
        repositoryScope.launch {
            deletionLedger.version.collect { version -> ledgerVersion.value = version }
        }
        observeMessageEvents()
        if (historyRepository != null) {
            repositoryScope.launch { }
        }
        repositoryScope.launch {
            // trySend never suspends this collector. Once the 1024-slot inbox is full, further
            // events are dropped instead of stalling the hub's event flow.
            OpenIMEventHub.events.on<OpenIMEvent.Message>().collect { event ->
                messageInbox.trySend(event)
            }
        }
        repositoryScope.launch {
            // Any emitted value clears the whole cache; the string payload is not consulted.
            messagesCleared.collect { messageCache.clear() }
        }
    }

    // Holds one Mutex per key, created separately from the other maps.
    private val recoveryReadLocks =
        java.util.concurrent.ConcurrentHashMap<String, Mutex>()

    // The quoted message must resolve to a native Message. A null from createQuoteMessage throws
    // before anything is sent.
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

    // The text message is created first; applyCollectEx then applies ex to it before sendAndMap
    // runs.
    override suspend fun sendTextMessage(
        conversationID: String,
        recvID: String,
        groupID: String,
        text: String,
        ex: String?,
    ) = sendAndMap(
        conversationID,
        OpenIMClient.getInstance().messageManager.createTextMessage(text)!!.also { message ->
            applyCollectEx(message, ex)
        },
        recvID,
        groupID,
    )

    // Typing updates are best-effort. Failures are logged at debug level and never reach the
    // caller.
    override suspend fun sendTypingStatus(conversationID: String, recvID: String) {
        try {
            awaitOpenIM<String> { callback ->
                OpenIMClient.getInstance().messageManager.typingStatusUpdate(callback, recvID, "")
            }
        } catch (e: Exception) {
            Timber.d(e, "sendTypingStatus failed")
        }
    }

    // The MIME type is always sent as video/mp4, whatever the file at videoPath holds.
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
        onProgress,
    )

    class BatchBoundary(val sessionReplaced: Boolean, val unconfirmed: Set<String>)

    data class BurnSetting(val seconds: Int, val revision: Long)

    class NativeSendAttempt(val conversationID: String)
}
