package com.meldatra.openim.repository

import android.graphics.Bitmap
import android.net.Uri
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.utils.HistoryLoadTelemetryRuntime
import com.meldatra.core.utils.HistoryPageFailure
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.Message
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class IMMessageRepository(
    private val historyRepository: IConversationHistoryRepository? = null
) : IMessageRepository {

    /**
     * The extra buffer lets up to 64 items queue for slow collectors before a non-suspending emit
     * fails.
     */
    private val _newMessages = MutableSharedFlow<Pair<String, ChatMessageEntity>>(extraBufferCapacity = 64)

    /** Per-room invalidation counters, created on first use. */
    private val roomInvalidations = ConcurrentHashMap<String, MutableStateFlow<Long>>()

    /** Session generation; a send success is published only while it is unchanged. */
    internal val sessionGeneration = AtomicLong()

    /** Guards the commit-time session/suppression recheck. */
    internal val sendStateLock = Any()

    /** IDs whose late send success must not be published. */
    internal val suppressedSendIds: Set<String> = Collections.newSetFromMap(ConcurrentHashMap())

    private val deletionLedger = DeletionLedger()

    /** Clear revision per conversation, checked by quote lookups. */
    internal val quoteClearRevisions = ConcurrentHashMap<String, Long>()

    /** Outcome of refreshing a batch of conversations against the history session. */
    class BatchBoundary(val sessionReplaced: Boolean, val unconfirmed: Set<String>)

    private fun publishSendSuccess(
        msg: Message,
        owner: String,
        generation: Long,
        conversationID: String,
        historySession: ConversationHistorySession
    ) {
        // The checks and the emit run under sendStateLock, so any other holder of the lock sees
        // either both or neither.
        synchronized(sendStateLock) {
            // A success from an older generation, for a different owner or for a suppressed ID is
            // dropped without caching or publishing.
            if (generation != sessionGeneration.get() || owner != getOwnerIdString() ||
                msg.clientMsgID in suppressedSendIds
            ) {
                return
            }
            // A history session replaced since the send started also drops the success.
            if (historyRepository != null &&
                historySession != historyRepository.currentSession()
            ) {
                return
            }
            // A row that is not readable in the current history session is neither cached nor
            // published.
            if (!rawReadable(msg)) return
            cacheMessage(msg)
            val entity = MessageMapper.toEntity(msg, owner, conversationID, burnDurationFor(owner, conversationID))
            // Only a row confirmed as sent is published as a new message.
            if (conversationID.isNotBlank() && entity.status == 2) {
                offerCounted(_newMessages, conversationID to entity, "RepoNewMessage", conversationID)
            }
        }
    }

    /** The raw conversation id for [msg], without collapsing the predicate to a Boolean. */
    internal fun rawConversationID(msg: Message): String? {
        val myId = getOwnerIdString()
        // For type 1 the peer is whichever side is not the owner; types 2 and 3 use the group ID;
        // any other type has no conversation.
        val sid = when (msg.sessionType) {
            1 ->
                if (msg.sendID == myId) msg.recvID else msg.sendID
            2,
            3 -> msg.groupID
            else -> null
        }
        // A blank ID yields null, and quotes around the SDK's result are stripped.
        return sid?.takeIf { it.isNotBlank() }
            ?.let { OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(it, msg.sessionType) }
            ?.removeSurrounding("\"")
    }

    /** Readability of one raw SDK row in the current history session. */
    private fun rawReadable(msg: Message): Boolean {
        // With no history repository every row is readable; a row without a conversation ID never
        // is.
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
        session: ConversationHistorySession,
        conversationIDs: Set<String>
    ): BatchBoundary {
        val repository = historyRepository ?: return BatchBoundary(false, emptySet())
        // An empty set does no refresh and reports nothing replaced and nothing unconfirmed.
        if (conversationIDs.isEmpty()) return BatchBoundary(false, emptySet())
        val pending = HashSet<String>()
        try {
            repository.refresh(conversationIDs)
        } catch (e: CancellationException) {
            // ensureActive rethrows when this coroutine is itself cancelled; otherwise the
            // cancellation came from the refresh and is reported as a replaced session.
            currentCoroutineContext().ensureActive()
            return BatchBoundary(true, emptySet())
        } catch (e: Exception) {
            // When the batch refresh fails, each conversation is retried alone, and those that
            // still fail are returned as unconfirmed.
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
        // The session is compared only after every refresh, so a replacement during any of them is
        // caught.
        val replaced = session != repository.currentSession()
        return BatchBoundary(replaced, pending)
    }

    /**
     * Drop history that is not currently readable and abort a read whose session was replaced.
     */
    private suspend fun readableMessages(
        session: ConversationHistorySession,
        conversationID: String,
        messages: List<Message>
    ): List<Message> {
        val repository = historyRepository ?: return messages
        // The refresh must come before the session check, so a replacement it triggers aborts the
        // read instead of returning a partial list.
        repository.refresh(listOf(conversationID))
        if (session != repository.currentSession()) {
            throw CancellationException("Message read session replaced")
        }
        return messages.filter { repository.isReadable(session, conversationID, it.seq) }
    }

    internal fun recordDeleted(clientMsgID: String) {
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

    /** Burn settings keyed by owner and conversation. */
    private val burnDurations = object : LinkedHashMap<Pair<String, String>, BurnSetting>() {}

    internal fun rememberBurnDuration(owner: String, conversationID: String?, seconds: Int, revision: Long) {
        if (owner.isBlank() || conversationID.isNullOrBlank()) return
        synchronized(burnDurations) {
            val key = owner to conversationID
            // An equal or newer revision overwrites, and a missing entry counts as -1, so revision
            // 0 is stored. Negative seconds are kept as 0.
            if ((burnDurations[key]?.revision ?: -1L) <= revision) {
                burnDurations[key] = BurnSetting(seconds.coerceAtLeast(0), revision)
            }
        }
    }

    /** Scales down so the longer side is at most 720px. */
    private fun scaleBitmapTo720(src: Bitmap): Bitmap {
        val w = src.width
        val h = src.height
        val max = maxOf(w, h)
        if (max <= 720) return src
        // For example, 1440x960 gives a ratio of 0.5 and a 720x480 result; fractional sizes are
        // truncated.
        val ratio = 720f / max
        return Bitmap.createScaledBitmap(src, (w * ratio).toInt(), (h * ratio).toInt(), true)
    }

    /** Display name of a content Uri. A query error, null cursor or missing column
     *  falls back to the last segment of the Uri path. */
    private fun resolveFileNameFromUri(uri: Uri): String? {
        val ctx = VChatCore.appContext()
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
                        // Returning from inside use still closes the cursor.
                        if (nameIndex >= 0) return cursor.getString(nameIndex)
                    }
                }
            } catch (e: Exception) {
                Timber.w(e, "resolveFileNameFromUri query failed: $uri")
            }
        }
        // A null path gives null.
        return uri.path?.substringAfterLast('/')
    }

    /**
     * ConcurrentHashMap.getOrPut stores through putIfAbsent, so concurrent callers share one flow
     * starting at 0.
     */
    private fun roomInvalidation(conversationID: String): MutableStateFlow<Long> =
        roomInvalidations.getOrPut(conversationID) { MutableStateFlow(0L) }

    companion object {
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
            // A conversation with no clear recorded requires revision 0.
            val requiredRevision = repository.quoteClearRevisions[conversationID] ?: 0L
            // A session or revision change cancels the lookup quietly; a suppressed source fails
            // it with IllegalStateException instead.
            if (
                owner != repository.getOwnerIdString() ||
                generation != repository.sessionGeneration.get() ||
                epoch != manager.sessionEpoch.value ||
                revision != requiredRevision
            ) throw CancellationException("Quote lookup invalidated")
            check(clientMsgID !in repository.suppressedSendIds) { "Quote source removed" }
        }

        /**
         * Usable only when the ID matches, status is 2, contentType is below 1000 and the row is
         * readable.
         */
        private fun resolveNativeMessageUsable(
            clientMsgID: String,
            repository: IMMessageRepository,
            message: Message
        ): Boolean =
            message.clientMsgID == clientMsgID &&
                message.status == 2 &&
                message.contentType < 1000 &&
                repository.rawReadable(message)

        private fun revokeMessageCheckSession(
            userID: String,
            manager: OpenIMClientManager,
            epoch: Long,
            generation: Long,
            repository: IMMessageRepository
        ) {
            // A change of user, epoch or generation since the recall began cancels it.
            if (userID != manager.currentUserID ||
                epoch != manager.sessionEpoch.value ||
                generation != repository.sessionGeneration.get()
            ) {
                throw CancellationException("Recall session changed")
            }
        }
    }
}
