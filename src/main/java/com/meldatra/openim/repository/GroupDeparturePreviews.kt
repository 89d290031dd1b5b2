/*
 * Publishes the latest session rows at once, while two background workers fill in optional preview
 * text for rows whose latest message is a quote type. submit rebuilds the per-conversation map and
 * keeps a row's cached preview only when its scope fields and identity are unchanged. invalidate
 * forgets the previews of matching rows. Each worker claims one unattempted row under the lock and
 * resolves it with a 15-second limit. It keeps the result only if that Row object is still mapped
 * and its owner is current. Every change republishes the owner-filtered list.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.utils.message.MessageFilter
import com.meldatra.openim.bridge.ConversationPreview
import com.meldatra.openim.bridge.GroupDeparturePreviewBridge
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Keeps raw session rows and departed-group preview resolution independent.
 *
 * A newer conversation row is real data and must reach the list immediately.
 * Only its preview text is optional decoration; it is resolved by background
 * workers, and a result is dropped when the row was replaced or the current
 * owner changed in the meantime.
 */
internal class GroupDeparturePreviews(
    scope: CoroutineScope,
    private val currentOwner: () -> String?,
    private val resolve: suspend (MessageSessionEntity) -> ConversationPreview = GroupDeparturePreviewBridge::resolve,
) {
    /**
     * submit may replace source in place, so a worker already resolving this Row still finds it
     * current. attempted limits resolution to once per Row until the Row is replaced.
     */
    internal class Row(var source: MessageSessionEntity, val latestIdentity: String?) {
        var attempted = false
        var preview: ConversationPreview? = null
    }

    private val lock = Any()
    private var rows = linkedMapOf<String, Row>()
    private val output = MutableStateFlow<List<MessageSessionEntity>>(emptyList())
    val state: StateFlow<List<MessageSessionEntity>> = output.asStateFlow()
    /**
     * trySend drops wake signals once two are pending. A woken worker loops until no eligible row
     * remains.
     */
    private val wake = Channel<Unit>(2)
    private val activeIds = mutableSetOf<String>()

    init {
        repeat(2) {
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                for (signal in wake) {
                    while (true) {
                        val row = synchronized(lock) {
                            // attempted is set and the conversation is added to activeIds before
                            // the lock is released, so the other worker skips this row.
                            rows.values.firstOrNull { row ->
                                row.source.needsResolution() &&
                                    !row.attempted &&
                                    row.source.ownerId == currentOwner() &&
                                    row.source.conversationID !in activeIds
                            }?.also {
                                it.attempted = true
                                activeIds += it.source.conversationID
                            }
                        } ?: break

                        val preview = try {
                            // A timeout yields null, just like a failure. The row stays attempted
                            // and gets no retry until submit or invalidate replaces it.
                            withTimeoutOrNull(15_000) { resolve(row.source) }
                        } catch (error: CancellationException) {
                            // Rethrown so that cancellation is not swallowed by the generic catch
                            // below.
                            throw error
                        } catch (error: Exception) {
                            Timber.w(error, "Group departure preview deferred")
                            null
                        }
                        synchronized(lock) {
                            activeIds -= row.source.conversationID
                            // The === check drops the result if a newer Row was installed for this
                            // conversation in the meantime.
                            if (rows[row.source.conversationID] === row &&
                                row.source.ownerId == currentOwner()
                            ) {
                                row.preview = preview
                                publish()
                            }
                            // Wakes the workers even when the result is dropped, since a row
                            // skipped while this conversation was active may now be claimable.
                            wakeWorkers()
                        }
                    }
                }
            }
        }
    }

    fun display(entity: MessageSessionEntity): MessageSessionEntity {
        synchronized(lock) {
            val row = rows[entity.conversationID]
            return if (entity.needsResolution()) {
                // The cached preview applies only if the stored row has the same scope. Otherwise
                // EMPTY is applied.
                val cached = row?.takeIf { it.source.sameScope(entity) }?.preview
                    ?: ConversationPreview.EMPTY
                cached.applyTo(entity)
            } else {
                entity
            }
        }
    }

    fun invalidate(matches: (MessageSessionEntity) -> Boolean = { true }) {
        synchronized(lock) {
            rows.replaceAll { _, row ->
                if (matches(row.source)) Row(row.source, row.latestIdentity) else row
            }
            publish()
            wakeWorkers()
        }
    }

    /**
     * Conversations missing from source are dropped. For example, if latestMsgSeq goes from 5 to
     * 6, sameScope fails and a new Row forces a fresh resolution. If nothing changed, the old Row
     * keeps its preview.
     */
    fun submit(source: List<MessageSessionEntity>, identity: (String) -> String?) {
        synchronized(lock) {
            val next = linkedMapOf<String, Row>()
            source.forEach { incoming ->
                val previous = rows[incoming.conversationID]
                val incomingIdentity = identity(incoming.conversationID)
                val row = if (
                    previous != null &&
                    previous.source.sameScope(incoming) &&
                    previous.latestIdentity == incomingIdentity
                ) {
                    previous.apply { this.source = incoming }
                } else {
                    Row(incoming, incomingIdentity)
                }
                next[incoming.conversationID] = row
            }
            rows = next
            publish()
            wakeWorkers()
        }
    }

    fun clear() {
        synchronized(lock) {
            // The workers are not woken here. Any result still in flight is discarded because its
            // Row is no longer mapped.
            rows.clear()
            publish()
        }
    }

    private fun publish() {
        // Rows belonging to other owners are kept but hidden from the list.
        output.value = rows.values
            .filter { it.source.ownerId == currentOwner() }
            .map { row ->
                if (row.source.needsResolution()) {
                    (row.preview ?: ConversationPreview.EMPTY).applyTo(row.source)
                } else {
                    row.source
                }
            }
    }

    private fun wakeWorkers() {
        repeat(2) { wake.trySend(Unit) }
    }

    /**
     * Only rows of conversation type 2 or 3 whose latest content is a quote type take a preview.
     */
    private fun MessageSessionEntity.needsResolution(): Boolean =
        conversationType in 2..3 &&
            MessageFilter.isQuoteMessageType(latestMsgContentType)

    /**
     * These fields decide whether a cached preview still fits. conversationID is left out because
     * rows are already looked up by it.
     */
    private fun MessageSessionEntity.sameScope(other: MessageSessionEntity): Boolean =
        ownerId == other.ownerId &&
            groupID == other.groupID &&
            conversationType == other.conversationType &&
            latestMsgSeq == other.latestMsgSeq &&
            latestMsgSendTime == other.latestMsgSendTime &&
            latestMsgContentType == other.latestMsgContentType &&
            latestMsgPreview == other.latestMsgPreview &&
            latestMsgSenderNickname == other.latestMsgSenderNickname &&
            latestMsgSendID == other.latestMsgSendID &&
            isNotInGroup == other.isNotInGroup &&
            burnDuration == other.burnDuration &&
            historyMinSeq == other.historyMinSeq

}
