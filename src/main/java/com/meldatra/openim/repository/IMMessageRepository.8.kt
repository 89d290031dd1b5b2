package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.ChatMessageEntity
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.MessageMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.FileElem
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.OfflinePushInfo
import io.openim.android.sdk.models.PictureInfo
import io.openim.android.sdk.models.SoundElem
import io.openim.android.sdk.models.VideoElem
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import timber.log.Timber

class IMMessageRepository : IMessageRepository {

    private val historyRepository: IConversationHistoryRepository? = null

    /// Recent in-flight Messages, keyed by client_msg_id.
    private val messageCache = java.util.concurrent.ConcurrentHashMap<String, Message>()
    private val sendStateLock = Any()
    private val suppressedSendIds = mutableSetOf<String>()
    private val sessionGeneration = AtomicLong()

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
        // Owner, history session and generation are captured before the send starts, so the
        // post-send check and the success callback both compare against the starting state.
        val ownerId = getOwnerIdString()
        val startedSession = historyRepository?.currentSession()
        // Cached before sending so that suppressSendResult can still find and drop the message
        // while the send is in flight.
        cacheMessage(msg)
        val offlinePush = OfflinePushInfo()
        val startedGeneration = sessionGeneration.get()
        // The success callback gets the captured starting values, not live ones, so it can tell
        // which session the send began in.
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
        // Re-read after the await: if a logout, owner change or history session change happened
        // while sending, the result is discarded so it is never mapped under a different account.
        val completedGeneration = sessionGeneration.get()
        if (
            completedGeneration != startedGeneration ||
            ownerId != getOwnerIdString() ||
            historyRepository?.let { it.currentSession() != startedSession } == true
        ) {
            // This is the same type as the coroutine CancellationException, so callers treat it as
            // cancellation rather than as a send failure.
            throw CancellationException("Send completed in an expired login session")
        }
        return MessageMapper.toEntity(sent, ownerId, conversationID, burnDurationFor(ownerId, conversationID))
    }

    /**
     * Same flow as sendAndMap but uses sendMessageNotOss and has no progress callback. The
     * URL-based creators below send through it because their media is already hosted.
     */
    private suspend fun sendAndMapNotOss(
        conversationID: String,
        msg: Message,
        recvID: String,
        groupID: String
    ): ChatMessageEntity {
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
        suppressedSendIds.add(clientMsgID)
        messageCache.remove(clientMsgID)
    }

    override suspend fun batchForwardMessages(
        messages: List<Any?>,
        userIDs: List<String>,
        groupIDs: List<String>
    ) = run {
        // A null or non-Message element throws here, before anything is forwarded.
        val sdkMessages = messages.map { it as Message }
        val offlinePushInfo = OfflinePushInfo()
        recordingForwardFailures({ Timber.e(it, "batchForwardMessages failed") }) {
            batchForwardBody(sdkMessages, userIDs, groupIDs, offlinePushInfo)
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
        val msg = OpenIMClient.getInstance().messageManager.createFileMessageByURL(
            FileElem().apply {
                this.sourceUrl = sourceUrl
                this.fileName = fileName
                this.fileSize = fileSize
            }
        )!!
        // The extension data must be attached before the send, because the message object is sent
        // as it stands.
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
            // An empty big URL or snapshot URL falls back to the source URL, so all three picture
            // slots are always non-empty when sourceUrl is.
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
        try {
            awaitOpenIM {
                OpenIMClient.getInstance().messageManager.deleteMessage(it, conversationID, clientMsgID)
            }
            // Reached only when the SDK delete succeeded. On failure the error is logged and
            // rethrown, and the send is left unsuppressed.
            suppressSendResult(clientMsgID)
        } catch (e: OpenIMException) {
            Timber.e(e, "deleteMessage failed: convID=$conversationID, clientMsgID=$clientMsgID")
            throw e
        }
    }

    override suspend fun deleteMessageForEveryone(conversationID: String, clientMsgID: String) {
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

}
