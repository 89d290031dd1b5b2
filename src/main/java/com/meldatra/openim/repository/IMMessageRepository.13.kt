package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.FileElem
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.PictureInfo
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult
import io.openim.android.sdk.models.SoundElem
import io.openim.android.sdk.models.VideoElem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import util.parseNumberAfterPipe

// This file shows part of the class IMMessageRepository. This part rebuilds messages from
// favorites and URL items, and resolves a quoted native message from the cache or search.
// Members used here but declared in other parts of the class:
//   private fun applyCollectEx(message: Message, ex: String)
//   private fun cacheMessage(message: Message)
//   fun getOwnerIdString(): String
//   private fun resolveNativeMessageCheckCurrent(ownerId: String, repository: IMMessageRepository, sessionGeneration: Long, sessionEpoch: Long, manager: OpenIMClientManager, revision: Long, conversationID: String, clientMsgID: String)
//   private fun resolveNativeMessageUsable(clientMsgID: String, repository: IMMessageRepository, message: Message): Boolean
class IMMessageRepository(
    private val historyRepository: IConversationHistoryRepository?
) : IMessageRepository {

    private val sessionGeneration = AtomicLong(0)
    private val sendStateLock = Any()

    private val messageCache = ConcurrentHashMap<String, Message>()
    private val quoteClearRevisions = ConcurrentHashMap<String, Long>()
    override suspend fun reconstructFromFavorite(collect: Collect): Message {
        val msgMgr = OpenIMClient.getInstance().messageManager
        return when (collect.type) {
            "txt" -> msgMgr.createTextMessage(collect.content).apply { applyCollectEx(this, collect.ex) }
            "pic" -> {
                val url = collect.filePath
                // A blank filePath throws before any SDK message is created. Only "txt" skips this
                // check.
                if (url.isBlank()) throw IllegalArgumentException("Empty filePath for PIC collect ${collect.id}")
                val src = PictureInfo().apply { this.url = url; width = 0; height = 0 }
                val big = PictureInfo().apply { this.url = url }
                val sm = PictureInfo().apply {
                    // Without a small picture path, the thumbnail reuses the main URL.
                    this.url = if (collect.smallPicturePath.isNotEmpty()) collect.smallPicturePath else url
                }
                msgMgr.createImageMessageByURL("", src, big, sm).apply { applyCollectEx(this, collect.ex) }
            }
            "file" -> {
                val url = collect.filePath
                if (url.isBlank()) throw IllegalArgumentException("Empty filePath for FILE collect ${collect.id}")
                // Content is "name|size", for example "a.pdf|2048" gives name "a.pdf" and size
                // 2048. A missing or non-numeric size becomes 0, so "a.pdf|2048|x" also gives size
                // 0.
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
                // The URL is "url|name|rest", for example "u|n.txt|5" gives url "u" and name
                // "n.txt". The third part is ignored and fileSize is always 0.
                val parts = urlItem.url.split("|", limit = 3)
                // split always returns at least one element, so the fallback is never taken.
                val url = parts.firstOrNull() ?: urlItem.url
                val name = parts.getOrElse(1) { "" }
                val elem = FileElem().apply { sourceUrl = url; fileName = name; fileSize = 0 }
                msgMgr.createFileMessageByURL(elem)
            }
            "audio" -> {
                // The part before the first pipe is the source URL. The duration after it defaults
                // to 0 when parseNumberAfterPipe returns null.
                val parts = urlItem.url.split("|", limit = 2)
                val url = parts.firstOrNull() ?: urlItem.url
                val duration = parseNumberAfterPipe(urlItem.url) ?: 0L
                val elem = SoundElem().apply { sourceUrl = url; this.duration = duration; dataSize = 0 }
                msgMgr.createSoundMessageByURL(elem)
            }
            "video" -> {
                val elem = VideoElem().apply { videoUrl = urlItem.url; snapshotUrl = ""; duration = 0; videoSize = 0 }
                msgMgr.createVideoMessageByURL(elem)
            }
            else -> msgMgr.createTextMessage(urlItem.url)
        }
    }

    /**
     * Every value captured here is read before the first suspension, then passed to
     * resolveNativeMessageCheckCurrent under sendStateLock after each suspension, so both lookups
     * use the same owner, session and clear-revision snapshot.
     */
    override suspend fun resolveNativeMessage(conversationID: String, clientMsgID: String): Message {
        require(conversationID.isNotBlank() && clientMsgID.isNotBlank())
        val ownerId = getOwnerIdString()
        val sessionGeneration = sessionGeneration.get()
        // A conversation with no recorded clear revision is treated as revision 0.
        val clearRevision = quoteClearRevisions[conversationID] ?: 0L
        val manager = VChatCore.kotlinOpenIMClientManager()
        val sessionEpoch = manager.sessionEpoch.value

        // The history refresh runs both before the cache check and again after the search.
        historyRepository?.refresh(listOf(conversationID))
        synchronized(sendStateLock) {
            resolveNativeMessageCheckCurrent(ownerId, this, sessionGeneration, sessionEpoch, manager, clearRevision, conversationID, clientMsgID)
            // A cached message is returned only if its peer and sessionType map back to the
            // requested conversationID. Otherwise the code falls through to a local search.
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
        historyRepository?.refresh(listOf(conversationID))
        // If the caller was cancelled during the search, this throws before anything is checked or
        // cached.
        currentCoroutineContext().ensureActive()
        synchronized(sendStateLock) {
            resolveNativeMessageCheckCurrent(ownerId, this, sessionGeneration, sessionEpoch, manager, clearRevision, conversationID, clientMsgID)
            // Results are filtered by conversationID again and the first usable candidate wins. If
            // none is usable, this throws instead of returning a partial match.
            val native = result.findResultItems
                ?.filter { it.conversationID == conversationID }
                ?.flatMap { it.messageList ?: emptyList() }
                ?.firstOrNull { candidate -> resolveNativeMessageUsable(clientMsgID, this, candidate) }
                ?: error("Quote source unavailable")
            cacheMessage(native)
            return native
        }
    }
}
