package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.ReadReceiptEvent
import com.meldatra.core.utils.ConversationListTelemetryRuntime
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.models.Message
import java.util.IdentityHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import timber.log.Timber

// Holds the message event observers and the batch processing that routes
// received, read-receipt, deleted and revoked messages to their conversations.
class IMMessageRepository : IMessageRepository {
    companion object {
        
        /**
         * Upper bound on events drained into one batch, so one batch's lookups and delivery stay
         * bounded while a backlog builds.
         */
        private const val RECEIVED_MESSAGE_BATCH_SIZE = 200
    }
    
    private val repositoryScope = CoroutineScope(SupervisorJob() + ImDispatcher)

    
    private val _readReceipts = MutableSharedFlow<ReadReceiptEvent>(
        extraBufferCapacity = 128
    )
    
    private val _deletedMessages = MutableSharedFlow<String>(extraBufferCapacity = 128)
    
    private val historyRepository: IConversationHistoryRepository? = null

    
    class BatchBoundary(
        
        val sessionReplaced: Boolean,
        val unconfirmed: Set<String>
    )

    /**
     * Unlimited capacity means trySend in the hub collector never suspends and fails only once the
     * channel is closed, so the hub is never held up by batch processing.
     */
    private val messageInbox: Channel<OpenIMEvent.Message> = Channel(capacity = Channel.UNLIMITED)

    init {
        observeMessageEvents()
    }

    private fun observeMessageEvents() {
        repositoryScope.launch {
            OpenIMEventHub.events
                .mapNotNull { (it as? OpenIMEvent.Message) }
                .collect { messageInbox.trySend(it) }
        }

        // Invalidate everything whenever the hub reports a new drop version.
        repositoryScope.launch {
            var stableVersion: Any? = null
            // Starts as null, so the first non-null version emitted triggers a full invalidation;
            // repeats of the last seen version are ignored.
            OpenIMEventHub.messageDropVersion.collect { version ->
                if (version == stableVersion) return@collect
                stableVersion = version
                invalidateAll()
            }
        }

        repositoryScope.launch {
            while (true) {
                // Suspends only for the first event, then takes whatever is already queued without
                // waiting, up to the batch size.
                val batch = mutableListOf(messageInbox.receive())
                while (batch.size < RECEIVED_MESSAGE_BATCH_SIZE) {
                    batch.add(messageInbox.tryReceive().getOrNull() ?: break)
                }

                try {
                    processMessageBatch(batch)
                } catch (cancelled: CancellationException) {
                    // Rethrows only when this scope is cancelled; a cancellation raised inside one
                    // batch is swallowed and the loop continues.
                    currentCoroutineContext().ensureActive()
                } catch (failure: Exception) {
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
        ConversationListTelemetryRuntime.recordDroppedEmission(category)
        if (!room.isNullOrBlank()) {
            invalidateRoom(room)
        } else {
            invalidateAll()
        }
    }

    private suspend fun processMessageBatch(batch: List<OpenIMEvent.Message>) {
        val ownerId = getOwnerIdString()
        val historySession = historyRepository?.currentSession()
        val receivedMessages = batch.flatMap { event ->
            when (event) {
                is OpenIMEvent.Message.Received -> listOf(event.message)
                is OpenIMEvent.Message.OfflineReceived -> event.messages.orEmpty()
                else -> emptyList()
            }
        }

        // Caches per batch by (id, type), including null results, so repeated senders resolve
        // once.
        val identifierCache = HashMap<Pair<String, Int>, String?>()
        // Keys compare by reference, so each Message instance keeps its own entry even if two
        // messages are equal.
        val messageConversation = IdentityHashMap<Message, String>()
        // With a blank owner no message gets a conversation mapping.
        if (ownerId.isNotBlank()) {
            for (message in receivedMessages ) {
                val source = conversationSource(message) ?: continue
                val conversationId = identifierCache.getOrPut(source) {
                    getConversationIDBySource(source.first, source.second)
                        ?: source.takeIf { it.second != 4 }
                            ?.let(::localConversationID)
                }
                if (conversationId.isNullOrBlank()) {
                    if (source.second != 4) invalidateAll()
                } else {
                    messageConversation[message] = conversationId
                }
            }
        }
        // Computed once for the whole batch from the resolved conversations, before any message is
        // delivered.
        val boundary = readBoundary(historySession, messageConversation.values.toSet())

        // Events are handled in arrival order, so receipts, deletions and revokes stay ordered
        // relative to received messages.
        for (event in batch) {
            when (event) {
                is OpenIMEvent.Message.Received -> deliverReceived(event.message, ownerId, historySession, messageConversation, boundary)
                is OpenIMEvent.Message.OfflineReceived -> event.messages?.forEach {
                    deliverReceived(it, ownerId, historySession, messageConversation, boundary)
                }
                is OpenIMEvent.Message.Revoked -> handleRevokedMessage(event.info)
                is OpenIMEvent.Message.C2CReadReceipt -> {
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

}
