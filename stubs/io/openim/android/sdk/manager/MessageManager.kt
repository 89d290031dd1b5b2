// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.manager

import android.graphics.BitmapFactory
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.answer
import io.openim.android.sdk.enums.ViewType
import io.openim.android.sdk.listener.OnAdvanceMsgListener
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnMsgSendCallback
import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.AtTextElem
import io.openim.android.sdk.models.AtUserInfo
import io.openim.android.sdk.models.BatchForwardSourceResult
import io.openim.android.sdk.models.CardElem
import io.openim.android.sdk.models.FaceElem
import io.openim.android.sdk.models.FileElem
import io.openim.android.sdk.models.ForwardMessageTarget
import io.openim.android.sdk.models.ForwardMessagesBySourceIdentitiesResult
import io.openim.android.sdk.models.MergeForwardMessagesResult
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.OfflinePushInfo
import io.openim.android.sdk.models.PictureElem
import io.openim.android.sdk.models.PictureInfo
import io.openim.android.sdk.models.QuoteElem
import io.openim.android.sdk.models.SearchParams
import io.openim.android.sdk.models.SearchResult
import io.openim.android.sdk.models.SoundElem
import io.openim.android.sdk.models.TextElem
import io.openim.android.sdk.models.VideoElem
import java.io.File
import java.util.UUID
import localserver.ImFiles
import localserver.ImServer
import localserver.aroundSeq
import localserver.batchForward
import localserver.deleteForEveryone
import localserver.findMessages
import localserver.forwardBySource
import localserver.history
import localserver.historyReverse
import localserver.isRemovedForMe
import localserver.markRead
import localserver.mergeForward
import localserver.removeForMe
import localserver.revoke
import localserver.searchMessages
import localserver.send
import localserver.typing

class MessageManager internal constructor(private val client: OpenIMClient) {
    fun setAdvancedMsgListener(listener: OnAdvanceMsgListener?) {
        client.session.messageListener = listener
    }

    // ---- creating ----

    private fun message(contentType: Int, fill: Message.() -> Unit): Message = Message().apply {
        clientMsgID = UUID.randomUUID().toString().replace("-", "")
        createTime = System.currentTimeMillis()
        this.contentType = contentType
        sendID = client.session.userID.orEmpty()
        status = 1
        msgFrom = 100
        platformID = 2
        fill()
    }

    private fun mime(path: String, fallback: String): String = when (path.substringAfterLast('.', "").lowercase()) {
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        "jpg", "jpeg" -> "image/jpeg"
        else -> fallback
    }

    private fun picture(path: String?): PictureInfo = PictureInfo().apply {
        val f = File(path.orEmpty())
        uuid = UUID.randomUUID().toString()
        type = mime(f.name, "image/jpeg")
        size = f.length()
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching { BitmapFactory.decodeFile(f.path, bounds) }
        width = bounds.outWidth.coerceAtLeast(0)
        height = bounds.outHeight.coerceAtLeast(0)
    }

    fun createTextMessage(text: String?): Message = message(101) { textElem = TextElem().apply { content = text.orEmpty() } }

    fun createQuoteMessage(text: String?, quoted: Message?): Message = message(114) {
        quoteElem = QuoteElem().apply {
            this.text = text.orEmpty()
            quoteMessage = quoted
        }
    }

    fun createTextAtMessage(text: String?, atUserIDs: List<String>?, atUsersInfo: List<AtUserInfo>?, quoted: Message?): Message = message(106) {
        atTextElem = AtTextElem().apply {
            this.text = text.orEmpty()
            atUserList = atUserIDs.orEmpty()
            this.atUsersInfo = atUsersInfo.orEmpty()
            quoteMessage = quoted
        }
    }

    fun createCardMessage(card: CardElem?): Message = message(108) { cardElem = card }

    fun createFaceMessage(index: Int, data: String?): Message = message(115) {
        faceElem = FaceElem().apply {
            this.index = index
            this.data = data.orEmpty()
        }
    }

    fun createImageMessageFromFullPath(imagePath: String?): Message = message(102) {
        val info = picture(imagePath)
        pictureElem = PictureElem().apply {
            sourcePath = imagePath
            sourcePicture = info
            bigPicture = PictureInfo().apply { uuid = info.uuid; type = info.type; size = info.size; width = info.width; height = info.height }
            snapshotPicture = PictureInfo().apply { uuid = info.uuid; type = info.type; size = info.size; width = info.width; height = info.height }
        }
    }

    fun createImageMessageByURL(sourcePath: String?, sourcePicture: PictureInfo?, bigPicture: PictureInfo?, snapshotPicture: PictureInfo?): Message = message(102) {
        pictureElem = PictureElem().apply {
            this.sourcePath = sourcePath
            this.sourcePicture = sourcePicture
            this.bigPicture = bigPicture
            this.snapshotPicture = snapshotPicture
        }
    }

    fun createSoundMessageFromFullPath(soundPath: String?, duration: Long): Message = message(103) {
        soundElem = SoundElem().apply {
            uuid = UUID.randomUUID().toString()
            this.soundPath = soundPath
            dataSize = File(soundPath.orEmpty()).length()
            this.duration = duration
        }
    }

    fun createSoundMessageByURL(elem: SoundElem?): Message = message(103) { soundElem = elem }

    fun createVideoMessageFromFullPath(videoPath: String?, videoType: String?, duration: Long, snapshotPath: String?): Message = message(104) {
        val snap = picture(snapshotPath)
        videoElem = VideoElem().apply {
            this.videoPath = videoPath
            videoUUID = UUID.randomUUID().toString()
            this.videoType = videoType
            videoSize = File(videoPath.orEmpty()).length()
            this.duration = duration
            this.snapshotPath = snapshotPath
            snapshotUUID = snap.uuid
            snapshotSize = snap.size
            snapshotWidth = snap.width
            snapshotHeight = snap.height
        }
    }

    fun createVideoMessageByURL(elem: VideoElem?): Message = message(104) { videoElem = elem }

    fun createFileMessageFromFullPath(filePath: String?, fileName: String?): Message = message(105) {
        fileElem = FileElem().apply {
            this.filePath = filePath
            uuid = UUID.randomUUID().toString()
            this.fileName = fileName?.takeIf { it.isNotEmpty() } ?: File(filePath.orEmpty()).name
            fileSize = File(filePath.orEmpty()).length()
        }
    }

    fun createFileMessageByURL(elem: FileElem?): Message = message(105) { fileElem = elem }

    // ---- sending ----

    /** Puts the message's local files on the file server and fills in their URLs. */
    private fun uploadLocalFiles(m: Message, callback: OnMsgSendCallback?) {
        fun up(path: String?): String? = path?.takeIf { it.isNotEmpty() && File(it).isFile }?.let { ImFiles.upload(it) }
        m.pictureElem?.let { p ->
            if (p.sourcePicture?.url.isNullOrEmpty()) up(p.sourcePath)?.let { url ->
                listOfNotNull(p.sourcePicture, p.bigPicture, p.snapshotPicture).forEach { it.url = url }
            }
        }
        m.soundElem?.let { s -> if (s.sourceUrl.isNullOrEmpty()) up(s.soundPath)?.let { s.sourceUrl = it } }
        m.videoElem?.let { v ->
            if (v.videoUrl.isNullOrEmpty()) up(v.videoPath)?.let { v.videoUrl = it }
            if (v.snapshotUrl.isNullOrEmpty()) up(v.snapshotPath)?.let { v.snapshotUrl = it }
        }
        m.fileElem?.let { f -> if (f.sourceUrl.isNullOrEmpty()) up(f.filePath)?.let { f.sourceUrl = it } }
        // Progress is reported once, at 100, only after every upload has finished, whereas the SDK
        // reports upload progress as it goes.
        callback?.onProgress(100)
    }

    private fun send(callback: OnMsgSendCallback?, message: Message, recvID: String?, groupID: String?, upload: Boolean) = answer(callback) {
        val me = client.me()
        if (upload) uploadLocalFiles(message, callback)
        message.status = 1
        try {
            val sent = ImServer.send(me, message, recvID, groupID)
            message.serverMsgID = sent.serverMsgID
            message.seq = sent.seq
            message.sendTime = sent.sendTime
            message.status = sent.status
            sent
        } catch (e: RuntimeException) {
            message.status = 3
            throw e
        }
    }

    /**
     * offlinePushInfo and isOnlineOnly are ignored in this stub, and the same holds for the other
     * three send methods; the SDK uses them for offline push and for delivering only to online
     * users.
     */
    fun sendMessage(callback: OnMsgSendCallback?, message: Message, recvID: String?, groupID: String?, offlinePushInfo: OfflinePushInfo?, isOnlineOnly: Boolean) =
        send(callback, message, recvID, groupID, true)

    fun sendMessageWithErrorDetail(callback: OnMsgSendCallback?, message: Message, recvID: String?, groupID: String?, offlinePushInfo: OfflinePushInfo?, isOnlineOnly: Boolean) =
        send(callback, message, recvID, groupID, true)

    /** Sends without uploading: the message's media already point at URLs. */
    fun sendMessageNotOss(callback: OnMsgSendCallback?, message: Message, recvID: String?, groupID: String?, offlinePushInfo: OfflinePushInfo?, isOnlineOnly: Boolean) =
        send(callback, message, recvID, groupID, false)

    fun sendMessageNotOssWithErrorDetail(callback: OnMsgSendCallback?, message: Message, recvID: String?, groupID: String?, offlinePushInfo: OfflinePushInfo?, isOnlineOnly: Boolean) =
        send(callback, message, recvID, groupID, false)

    fun typingStatusUpdate(callback: OnBase<String>?, recvID: String, msgTip: String?) = answer(callback) {
        ImServer.typing(client.me(), recvID, msgTip)
        ""
    }

    // ---- history ----

    fun getAdvancedHistoryMessageList(
        callback: OnBase<AdvancedMessage>?, conversationID: String?, startMsg: Message?, count: Int,
        viewType: ViewType? = ViewType.History, fromLatest: Boolean = false,
    ) = answer(callback) { ImServer.history(client.me(), conversationID, if (fromLatest) null else startMsg, count) }

    /**
     * viewType is ignored in this stub, and in getAdvancedHistoryMessageList too; the SDK uses it
     * to tell a history view from a search view.
     */
    fun getAdvancedHistoryMessageListReverse(
        callback: OnBase<AdvancedMessage>?, conversationID: String?, startMsg: Message?, count: Int, viewType: ViewType? = ViewType.History,
    ) = answer(callback) { ImServer.historyReverse(client.me(), conversationID, startMsg, count) }

    fun getMessagesAroundSeq(callback: OnBase<List<Message>>?, conversationID: String?, seq: Long, before: Int, after: Int) =
        answer(callback) { ImServer.aroundSeq(client.me(), conversationID, seq, before, after) }

    fun getMessagesAroundSeqWithSync(callback: OnBase<List<Message>>?, conversationID: String?, seq: Long, before: Int, after: Int) =
        answer(callback) { ImServer.aroundSeq(client.me(), conversationID, seq, before, after) }

    fun findMessageList(callback: OnBase<SearchResult>?, params: List<SearchParams>?) = answer(callback) {
        ImServer.findMessages(client.me(), params.orEmpty().map { it.conversationID.orEmpty() to it.clientMsgIDList.orEmpty() })
    }

    /** By client ids when the params name some, else by keywords, one page. */
    fun searchLocalMessages(callback: OnBase<SearchResult>?, params: SearchParams?) = answer(callback) {
        val me = client.me()
        val p = params ?: SearchParams()
        if (!p.clientMsgIDList.isNullOrEmpty()) ImServer.findMessages(me, listOf(p.conversationID.orEmpty() to p.clientMsgIDList))
        else ImServer.searchMessages(me, p.conversationID, p.keywordList, false, null, null, 0, 0, p.pageIndex, p.count)
    }

    /**
     * Keyword search; [keywordMatchType] 1 needs every keyword. The time window is the
     * [searchTimePeriod] seconds before [searchTimePosition] (seconds; 0 means now), 0 for no window.
     */
    fun searchLocalMessages(
        callback: OnBase<SearchResult>?, conversationID: String?, keywords: List<String>?, keywordMatchType: Int,
        senderUserIDs: List<String>?, messageTypes: List<Int>?, searchTimePosition: Long, searchTimePeriod: Long, pageIndex: Int, count: Int,
    ) = answer(callback) {
        val end = if (searchTimePosition > 0) searchTimePosition * 1000 else 0L
        val start = if (searchTimePeriod > 0) (if (end > 0) end else System.currentTimeMillis()) - searchTimePeriod * 1000 else 0L
        ImServer.searchMessages(client.me(), conversationID, keywords, keywordMatchType == 1, senderUserIDs, messageTypes, start, end, pageIndex, count)
    }

    /** Content search; the request is JSON (keywordList, keywordListMatchType, conversationID, contentTypes, startTime, endTime, pageIndex, count). */
    fun searchMessageByContentWithErrorDetail(callback: OnBase<SearchResult>?, request: String?) = searchCloudMessages(request, callback)

    /** Server-side search, with the same JSON request; answers one page, "resultScope" echoed. */
    fun searchCloudMessages(payload: String?, callback: OnBase<SearchResult>?) = answer(callback) {
        @Suppress("UNCHECKED_CAST")
        val req = ImServer.gson.fromJson(payload.orEmpty(), Map::class.java) as? Map<String, Any?> ?: emptyMap()
        fun num(key: String) = (req[key] as? Number)?.toLong() ?: 0L
        val result = ImServer.searchMessages(
            client.me(), req["conversationID"] as? String, (req["keywordList"] as? List<*>)?.map { it.toString() },
            (req["keywordListMatchType"] as? Number)?.toInt() == 1, null,
            (req["contentTypes"] as? List<*>)?.mapNotNull { (it as? Number)?.toInt() }, num("startTime"), num("endTime"),
            num("pageIndex").toInt().coerceAtLeast(1), num("count").toInt().takeIf { it > 0 } ?: 1000,
        )
        result.apply { resultScope = req["resultScope"] as? String ?: "messages" }
    }

    fun searchMultimediaMessage(conversationID: String?, contentTypes: List<Int>?, offset: Int, count: Int, searchTimePosition: Long, callback: OnBase<SearchResult>?) =
        answer(callback) {
            ImServer.searchMessages(client.me(), conversationID, null, false, null, contentTypes, 0, 0,
                if (count > 0) offset / count + 1 else 1, count)
        }

    // ---- revoking and deleting ----

    fun revokeMessage(callback: OnBase<String>?, conversationID: String?, clientMsgID: String?) = answer(callback) {
        ImServer.revoke(client.me(), conversationID, clientMsgID)
        ""
    }

    fun revokeMessageV2(callback: OnBase<String>?, conversationID: String?, clientMsgID: String?) = revokeMessage(callback, conversationID, clientMsgID)

    fun deleteMessageFromLocalStorage(callback: OnBase<String>?, conversationID: String?, clientMsgID: String?) = answer(callback) {
        ImServer.removeForMe(client.me(), conversationID, clientMsgID)
        ""
    }

    fun deleteMessageFromLocalStorage(conversationID: String?, clientMsgID: String?, callback: OnBase<String>?) =
        deleteMessageFromLocalStorage(callback, conversationID, clientMsgID)

    /** Removes the message from the signed-in user's history on every device. */
    fun deleteMessageFromLocalAndSvr(callback: OnBase<String>?, conversationID: String?, clientMsgID: String?) =
        deleteMessageFromLocalStorage(callback, conversationID, clientMsgID)

    fun deleteMessageFromLocalAndSvr(conversationID: String?, clientMsgID: String?, callback: OnBase<String>?) =
        deleteMessageFromLocalStorage(callback, conversationID, clientMsgID)

    /**
     * In this stub, every delete variant in this section makes the same removeForMe call; in the
     * SDK, deleting from local storage alone keeps the server copy.
     */
    fun deleteMessage(callback: OnBase<String>?, conversationID: String?, clientMsgID: String?) =
        deleteMessageFromLocalStorage(callback, conversationID, clientMsgID)

    fun deleteMsgForEveryone(conversationID: String?, clientMsgID: String?, callback: OnBase<String>?) = answer(callback) {
        ImServer.deleteForEveryone(client.me(), conversationID, clientMsgID)
        ""
    }

    fun isMessageRemovedLocally(callback: OnBase<Boolean>?, conversationID: String?, clientMsgID: String?) =
        answer(callback) { ImServer.isRemovedForMe(client.me(), conversationID, clientMsgID) }

    fun markConversationMessageAsRead(conversationID: String?, callback: OnBase<String>?) = answer(callback) {
        ImServer.markRead(client.me(), conversationID)
        ""
    }

    // ---- forwarding ----

    fun forwardMessagesBySourceIdentities(
        callback: OnBase<List<ForwardMessagesBySourceIdentitiesResult>>?, sources: List<Message>?, targets: List<ForwardMessageTarget>?, ex: String?,
    ) = answer(callback) { ImServer.forwardBySource(client.me(), sources, targets) }

    fun mergeForwardMessagesBySourceIdentityWithErrorDetail(
        callback: OnBase<MergeForwardMessagesResult>?, sources: List<Message>?, targetConversationID: String,
        targetConversationType: Int, title: String?, summary: List<String>?, ex: String?,
    ) = answer(callback) { ImServer.mergeForward(client.me(), sources, targetConversationID, targetConversationType, title, summary) }

    fun batchForwardMessage(
        callback: OnBase<List<BatchForwardSourceResult>>?, messages: List<Message>?, userIDs: List<String>?, groupIDs: List<String>?,
        offlinePushInfo: OfflinePushInfo?, isOnlineOnly: Boolean,
    ) = answer(callback) { ImServer.batchForward(client.me(), messages, userIDs, groupIDs) }
}
