package com.meldatra.openim.repository

import util.mergeJsonExtras
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.ForwardSourceNotSyncedException
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.ReadReceiptEvent
import com.meldatra.core.repository.contract.RevokedMessageEvent
import com.meldatra.openim.bridge.DiagnosticFailureRecorder
import com.meldatra.openim.bridge.awaitOpenIMSendWithErrorDetail
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.listener.OnMsgSendCallback
import io.openim.android.sdk.models.Message
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.sync.Mutex
import timber.log.Timber

class IMMessageRepository(
    private val repositoryScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val messagesCleared: Flow<String> = emptyFlow(),
    private val historyRepository: IConversationHistoryRepository? = null,
    // Default no-op: callers without a real checker behave as if always healthy.
    private val checkSocketHealth: suspend () -> Boolean = { true },
) : IMessageRepository {

    class BatchBoundary(val sessionReplaced: Boolean, val unconfirmed: Set<String>)

    // No equals override, so the two-argument remove in the send-tracking map matches only this
    // exact instance.
    class NativeSendAttempt(val conversationID: String)

    private val _newMessages = MutableSharedFlow<Pair<String, ChatMessageEntity>>(extraBufferCapacity = 64)
    private val _readReceipts = MutableSharedFlow<ReadReceiptEvent>(extraBufferCapacity = 64)
    private val _revokedMessages = MutableSharedFlow<RevokedMessageEvent>(extraBufferCapacity = 64)
    private val _deletedMessages = MutableSharedFlow<String>(extraBufferCapacity = 64)
    // Raw inbound queue that lets the SDK callback return immediately.
    private val messageInbox = Channel<OpenIMEvent.Message>(Channel.UNLIMITED)
    private val globalInvalidation = MutableStateFlow(0L)
    private val roomInvalidations = ConcurrentHashMap<String, MutableStateFlow<Long>>()
    private val sessionGeneration = AtomicLong(0L)
    // Guards the active-send and suppression state together.
    private val sendStateLock = Any()
    // Native sends that have started but not finished, keyed by clientMsgID.
    private val activeNativeSends = ConcurrentHashMap<String, NativeSendAttempt>()
    private val suppressedSendIds = mutableSetOf<String>()
    private val deletionLedger = DeletionLedger()
    private val ledgerVersion = MutableStateFlow(0L)
    private val pendingSuppress = mutableSetOf<String>()
    private val ingressHook: (Message) -> Unit = { }
    private val quoteClearRevisions = ConcurrentHashMap<String, Long>()
    // Sent and received messages by clientMsgID.
    private val messageCache = ConcurrentHashMap<String, Message>()
    private val convIdCache = ConcurrentHashMap<Triple<String, Long, Long>, String>()
    private val burnRevision = AtomicLong(0L)
    // Burn-after-reading settings keyed by (owner, conversationID).
    private val burnDurations = object : LinkedHashMap<Pair<String, String>, BurnSetting>() {}
    private val recoveryReadLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * Merges [ex] into the message's existing ex; an empty [ex] leaves the message untouched.
     */
    private fun applyCollectEx(msg: Message, ex: String) {
        if (ex.isEmpty()) return
        val merged = mergeJsonExtras(MessageMapper.extractMessageEx(msg), ex)
        // An empty merge result leaves the existing ex in place.
        if (merged.isNotEmpty()) {
            msg.ex = merged
        }
    }

    /**
     * Polls [query] for up to 10 s until the forward sources are synced; throws
     * [ForwardSourceNotSyncedException] when they are still missing at the timeout.
     */
    private suspend fun awaitSyncedSources(query: suspend () -> List<Message>?): List<Message> {
        val start = TimeSource.Monotonic.markNow()
        var socketState: String? = null
        val synced = withTimeoutOrNull(10_000L) {
            var sources = query()
            // Null means not yet synced; an empty list is a valid result and ends the wait.
            while (sources == null) {
                // Set only after a failed query, so a timeout during the first query reports
                // "not_checked".
                socketState = if (checkSocketHealth()) "online" else "offline"
                delay(200L)
                sources = query()
            }
            sources
        }
        val elapsed = start.elapsedNow().inWholeMilliseconds
        if (synced == null) {
            throw ForwardSourceNotSyncedException(elapsed, socketState ?: "not_checked")
        }
        // Logged only when at least one retry happened.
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
        val key = requireNotNull(msg.clientMsgID)
        val attempt = NativeSendAttempt(conversationID)
        // Only one native send may be in flight per clientMsgID; a second attempt fails with 10204
        // while the first is still registered.
        if (activeNativeSends.putIfAbsent(key, attempt) != null) {
            throw OpenIMException(10204, "Native send still active")
        }

        // The native completion releases the entry; a cancelled wait leaves it in place.
        return try {
            awaitOpenIMSendWithErrorDetail(
                onProgress,
                onSuccessObserved,
                { activeNativeSends.remove(key, attempt) },
                dispatch,
            )
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            // Failures other than cancellation release the entry here, so the same clientMsgID can
            // be sent again right away.
            activeNativeSends.remove(key, attempt)
            DiagnosticFailureRecorder.messageSendFailed(e)
            throw e
        }
    }

    private fun burnDurationFor(owner: String, conversationID: String): Int =
        synchronized(burnDurations) {
            burnDurations[owner to conversationID]?.seconds ?: 0
        }

    private fun cacheMessage(msg: Message) {
        synchronized(sendStateLock) {
            val key = msg.clientMsgID
            if (key.isNullOrBlank()) return
            // Suppressed sends are checked under the same lock that guards suppression, so a
            // suppressed message is never cached.
            if (key in suppressedSendIds || !rawReadable(msg)) return
            // Evict the first 100 keys once the cache is full
            if (!messageCache.containsKey(key) && messageCache.size >= 500) {
                // ConcurrentHashMap keys iterate in hash order, not insertion order, so these 100
                // are arbitrary. Example: at 500 entries a new key leaves 400, then 401 after the
                // put.
                val toRemove = messageCache.keys.take(100)
                toRemove.forEach { messageCache.remove(it) }
            }
            messageCache[key] = msg
        }
    }

    /** Conversation peer or group and its session type, or null when none can be derived. */
    private fun conversationSource(msg: Message): Pair<String, Int>? {
        return when (val sessionType = msg.sessionType) {
            2, 3 -> msg.groupID?.takeIf { it.isNotBlank() }?.let { it to sessionType }
            // For session type 4 the sender ID stands in as the conversation source.
            4 -> msg.sendID?.let { it to 4 }
            else -> {
                val currentUserID = VChatCore.accountProvider().currentUserID
                val peerID = if (msg.sendID == currentUserID) msg.recvID else msg.sendID
                // A chat with oneself, or one with no peer, yields null.
                if (!peerID.isNullOrBlank() && peerID != currentUserID) peerID to 1 else null
            }
        }
    }

    private fun deliverReceived(
        msg: Message?,
        ownerId: String,
        historySession: ConversationHistorySession,
        messageConversation: Map<Message, String>,
        boundary: BatchBoundary,
    ) {
        if (msg == null) return
        if (ownerId.isBlank()) return
        val conversationID = messageConversation[msg] ?: return
        // Boundary and readability checks apply only when a history repository is present; without
        // one every mapped message is delivered.
        if (historyRepository != null) {
            if (boundary.sessionReplaced) return
            if (conversationID in boundary.unconfirmed) {
                Timber.w("Received message boundary unconfirmed; history refresh will retry")
                // Invalidating the room makes the next history refresh pick this message up
                // instead of dropping it.
                invalidateRoom(conversationID)
                return
            }
            if (!historyRepository.isReadable(historySession, conversationID, msg.seq)) return
        }
        val entity = MessageMapper.toEntity(msg, ownerId, conversationID, burnDurationFor(ownerId, conversationID))
        // Cached before the status filter, so messages with status 4 or higher are cached but
        // never emitted.
        cacheMessage(msg)
        if (entity.status >= 4) return
        offerCounted(
            _newMessages,
            conversationID to entity,
            "RepoNewMessage",
            conversationID,
        )
    }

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
                // Release errors are swallowed so they cannot replace the returned value or the
                // original exception.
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
            val frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: throw IllegalStateException("MediaMetadataRetriever.getFrameAtTime returned null: $videoPath")
            val scaled = scaleBitmapTo720(frame)
            val thumbFile = File(context.cacheDir, "video_thumb_${UUID.randomUUID()}.jpg")
            thumbFile.outputStream().use {
                scaled.compress(Bitmap.CompressFormat.JPEG, 80, it)
            }
            // The scaled bitmap may be the frame itself; this check keeps the frame from being
            // recycled twice.
            if (scaled !== frame) scaled.recycle()
            frame.recycle()
            // Checked after `use` has closed the stream, so the length reflects everything
            // written.
            if (!thumbFile.exists() || thumbFile.length() <= 0L) {
                thumbFile.delete()
                throw IllegalStateException("video thumbnail JPEG empty after compress: $videoPath")
            }
            Timber.d("extractVideoThumbnail success: ${thumbFile.name}")
            thumbFile.absolutePath
        } catch (e: IllegalStateException) {
            // Rethrown unchanged so the specific messages above are not wrapped a second time.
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

}
