// Stand-in for the IM server: messages and the conversations derived from them, kept in memory by ImServer.
package localserver

import io.openim.android.sdk.models.AdvancedMessage
import io.openim.android.sdk.models.AttachedInfoElem
import io.openim.android.sdk.models.C2CReadReceiptInfo
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.ConversationReq
import io.openim.android.sdk.models.GroupMessageReadInfo
import io.openim.android.sdk.models.GroupMessageReceipt
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.MessageRateLimitState
import io.openim.android.sdk.models.NotificationElem
import io.openim.android.sdk.models.RevokedInfo
import io.openim.android.sdk.models.SearchResult
import io.openim.android.sdk.models.SearchResultItem
import kotlin.concurrent.schedule

const val SESSION_SINGLE = 1
const val SESSION_GROUP = 3
const val AT_ALL_TAG = "AtAllTag"

internal class ConvRec(val id: String, val type: Int, val userA: String?, val userB: String?, val groupID: String?) {
    val msgs = ArrayList<Message>()
    var maxSeq = 0L
    // Shared by both sides of a one-to-one chat.
    var isPrivateChat = false
    var burnDuration = 0
}

internal class ConvState(val owner: String, val convID: String) {
    var isPinned = false
    var recvMsgOpt = 0
    var draftText = ""
    var draftTextTime = 0L
    var hasReadSeq = 0L
    var minSeq = 0L
    // Set when the owner leaves a group: they keep the history up to here and no more.
    var maxSeq = 0L
    var ex = ""
    var announced = false
    // The list time of a conversation with no message shown: kept by a clear or a delete for me, set by a draft; 0 leaves it out of the list.
    var listedTime = 0L
}

fun singleConversationID(a: String, b: String): String = "si_" + listOf(a, b).sorted().joinToString("_")

fun groupConversationID(groupID: String): String = "sg_$groupID"

/** The conversation id [me] has with [sourceID] (a user or a group) in [sessionType]. */
fun conversationIDFor(me: String, sourceID: String, sessionType: Int): String = when (sessionType) {
    SESSION_SINGLE -> singleConversationID(me, sourceID)
    2 -> "g_$sourceID"
    SESSION_GROUP -> groupConversationID(sourceID)
    else -> "sn_" + listOf(me, sourceID).sorted().joinToString("_")
}

internal fun ImServer.conversation(convID: String?): ConvRec {
    val id = convID.orEmpty()
    conversations[id]?.let { return it }
    val rec = when {
        id.startsWith("si_") -> {
            val parts = id.removePrefix("si_").split("_", limit = 2)
            if (parts.size != 2) throw ImError(ImServer.ERR_ARGS, "bad conversation id: $id")
            ConvRec(id, SESSION_SINGLE, parts[0], parts[1], null)
        }
        id.startsWith("sg_") -> ConvRec(id, SESSION_GROUP, null, null, id.removePrefix("sg_").also { group(it) })
        else -> throw ImError(ImServer.ERR_NOT_FOUND, "conversation not found: $id")
    }
    conversations[id] = rec
    return rec
}

internal fun ImServer.state(owner: String, convID: String): ConvState =
    conversationStates.getOrPut(owner to convID) { ConvState(owner, convID) }

/** Who sees the conversation: both users of a one-to-one chat, the current members of a group. */
private fun ImServer.audience(c: ConvRec): List<String> =
    if (c.type == SESSION_SINGLE) listOfNotNull(c.userA, c.userB).distinct()
    else groups[c.groupID]?.members?.keys?.toList().orEmpty()

/** Seen by [owner]: not cleared or removed for them, and not burnt (read longer ago than its burn time). */
private fun ImServer.visible(owner: String, c: ConvRec, m: Message): Boolean =
    m.seq > state(owner, c.id).minSeq && state(owner, c.id).maxSeq.let { it == 0L || m.seq <= it } &&
        removedFor[owner]?.contains(m.clientMsgID) != true &&
        m.attachedInfoElem.let { a -> a == null || !a.isPrivateChat || a.hasReadTime == 0L || now() < a.hasReadTime + a.burnDuration * 1000L }

internal fun ImServer.copy(m: Message): Message = gson.fromJson(gson.toJson(m), Message::class.java)

/** The message as [viewer] sees it: read state and burn time filled in for them. */
internal fun ImServer.view(m: Message, viewer: String): Message {
    val v = copy(m)
    val c = conversations[conversationOf(m)]
    if (c != null && m.contentType < 1000) {
        v.isRead = if (m.sendID != viewer) m.seq <= state(viewer, c.id).hasReadSeq
        else c.type == SESSION_SINGLE && audience(c).filter { it != viewer }.any { m.seq <= state(it, c.id).hasReadSeq }
    }
    if (v.atTextElem != null) v.atTextElem.isAtSelf = v.atTextElem.atUserList.orEmpty().let { viewer in it || AT_ALL_TAG in it }
    return v
}

internal fun conversationOf(m: Message): String =
    if (!m.groupID.isNullOrEmpty()) groupConversationID(m.groupID) else singleConversationID(m.sendID.orEmpty(), m.recvID.orEmpty())

private fun ImServer.unread(owner: String, c: ConvRec): List<Message> {
    val read = state(owner, c.id).hasReadSeq
    return c.msgs.filter { it.seq > read && it.sendID != owner && it.contentType < 1000 && visible(owner, c, it) }
}

internal fun ImServer.conversationInfo(owner: String, c: ConvRec): ConversationInfo {
    val s = state(owner, c.id)
    val latest = c.msgs.lastOrNull { visible(owner, c, it) }
    val unread = unread(owner, c)
    return ConversationInfo().apply {
        conversationID = c.id
        conversationType = c.type
        if (c.type == SESSION_SINGLE) {
            val peer = listOfNotNull(c.userA, c.userB).firstOrNull { it != owner } ?: owner
            userID = peer
            groupID = ""
            showName = friends[owner]?.get(peer)?.remark?.takeIf { it.isNotEmpty() } ?: users[peer]?.nickname.orEmpty()
            faceURL = users[peer]?.faceURL.orEmpty()
        } else {
            val g = groups[c.groupID]
            userID = ""
            groupID = c.groupID
            showName = g?.groupName.orEmpty()
            faceURL = g?.faceURL.orEmpty()
            isNotInGroup = g == null || g.status == 2 || !g.members.containsKey(owner)
            groupAtType = when {
                unread.any { owner in it.atTextElem?.atUserList.orEmpty() } -> 1
                unread.any { AT_ALL_TAG in it.atTextElem?.atUserList.orEmpty() } -> 2
                else -> 0
            }
        }
        recvMsgOpt = s.recvMsgOpt
        unreadCount = unread.size
        latestMsg = latest?.let { gson.toJson(view(it, owner)) } ?: ""
        latestMsgSendTime = latest?.sendTime ?: s.listedTime
        draftText = s.draftText
        draftTextTime = s.draftTextTime
        isPinned = s.isPinned
        isPrivateChat = c.isPrivateChat
        burnDuration = c.burnDuration
        minSeq = s.minSeq
        ex = s.ex
        isNewConversation = !s.announced
    }
}

internal fun ImServer.totalUnread(owner: String): Int =
    conversations.values.filter { owner in audience(it) || conversationStates.containsKey(owner to it.id) }
        .filter { state(owner, it.id).recvMsgOpt == 0 }
        .sumOf { unread(owner, it).size }

/** Tells [owner]'s sessions the conversation is new or changed, and the new unread total. */
internal fun ImServer.conversationTouched(owner: String, convID: String) {
    val c = conversations[convID] ?: return
    val s = state(owner, convID)
    val info = conversationInfo(owner, c)
    val isNew = !s.announced
    s.announced = true
    val total = totalUnread(owner)
    push(owner) {
        val l = it.conversationListener ?: return@push
        if (isNew) l.onNewConversation(arrayListOf(info)) else l.onConversationChanged(arrayListOf(info))
        l.onTotalUnreadMessageCountChanged(total)
    }
}

/** Stores a sent message in its conversation and pushes it to everyone else in it. */
internal fun ImServer.store(c: ConvRec, m: Message, pushToSender: Boolean) {
    c.maxSeq += 1
    m.seq = c.maxSeq
    if (m.serverMsgID.isNullOrEmpty()) m.serverMsgID = newID("srv")
    m.sendTime = now()
    if (m.createTime == 0L) m.createTime = m.sendTime
    m.status = 2
    if (c.isPrivateChat && m.contentType < 1000) {
        m.attachedInfoElem = (m.attachedInfoElem ?: AttachedInfoElem()).apply {
            isPrivateChat = true
            burnDuration = c.burnDuration
        }
    }
    c.msgs.add(m)
    for (u in audience(c)) {
        if (u != m.sendID || pushToSender) {
            val v = view(m, u)
            push(u) { it.messageListener?.onRecvNewMessage(v) }
        }
        conversationTouched(u, c.id)
    }
}

/** Posts a server notice (contentType >= 1000) with [detail] as its JSON detail. */
internal fun ImServer.postNotification(sender: String, convID: String, sessionType: Int, recvID: String, groupID: String?, contentType: Int, detail: Map<String, Any?>) {
    val c = conversation(convID)
    val u = users[sender]
    val m = Message().apply {
        clientMsgID = newID("ntf")
        sendID = sender
        this.recvID = recvID
        this.groupID = groupID.orEmpty()
        this.sessionType = sessionType
        this.contentType = contentType
        msgFrom = 200
        senderNickname = u?.nickname.orEmpty()
        senderFaceUrl = u?.faceURL.orEmpty()
        notificationElem = NotificationElem().apply { this.detail = gson.toJson(detail) }
    }
    store(c, m, pushToSender = true)
}

// ---- sending ----

/** Sends [m] from [me] to [recvID] or into [groupID]; returns the message as stored. */
fun ImServer.send(me: String, m: Message, recvID: String?, groupID: String?): Message = tx {
    val sender = user(me)
    val toGroup = !groupID.isNullOrEmpty()
    m.sendID = me
    m.senderNickname = sender.nickname
    m.senderFaceUrl = sender.faceURL
    m.platformID = 2
    m.msgFrom = if (m.msgFrom == 0) 100 else m.msgFrom
    val c = if (toGroup) {
        val g = liveGroupOf(groupID, me)
        try {
            checkGroupSend(me, g)
        } catch (e: ImError) {
            if (e.code == 1421) {
                m.status = 3
                m.attachedInfoElem = (m.attachedInfoElem ?: AttachedInfoElem()).apply {
                    messageRateLimit = MessageRateLimitState(1421, true, Regex("\\d+").findAll(e.detail).last().value.toLong())
                }
            }
            throw e
        }
        g.members[me]?.let { mem -> if (mem.nickname.isNotEmpty()) m.senderNickname = mem.nickname }
        g.members[me]?.lastSendTime = now()
        m.groupID = groupID
        m.recvID = ""
        m.sessionType = SESSION_GROUP
        conversation(groupConversationID(groupID!!))
    } else {
        val to = recvID.orEmpty()
        user(to)
        if (blacks[to]?.containsKey(me) == true) throw ImError(ImServer.ERR_BLOCKED, "blocked by the recipient")
        m.groupID = ""
        m.recvID = to
        m.sessionType = SESSION_SINGLE
        conversation(singleConversationID(me, to))
    }
    if (m.clientMsgID.isNullOrEmpty()) m.clientMsgID = newID("cmsg")
    if (c.msgs.any { it.clientMsgID == m.clientMsgID }) throw ImError(10204, "message already sent")
    state(me, c.id).draftText = ""
    store(c, m, pushToSender = false)
    view(m, me)
}

/** Online-only typing notice to [recvID]; nothing is stored. */
fun ImServer.typing(me: String, recvID: String, msgTip: String?) {
    tx {
        user(recvID)
        val payload = gson.toJson(mapOf("sendID" to me, "recvID" to recvID, "contentType" to 113, "msgTips" to msgTip.orEmpty(), "sendTime" to now()))
        push(recvID) { it.messageListener?.onRecvOnlineOnlyMessage(payload) }
    }
}

// ---- history and lookup ----

private fun ImServer.visibleMessages(me: String, convID: String?): Pair<ConvRec, List<Message>> {
    val c = conversation(convID)
    if (me !in audience(c) && !conversationStates.containsKey(me to c.id)) throw ImError(ImServer.ERR_NO_PERMISSION, "not in conversation")
    return c to c.msgs.filter { visible(me, c, it) }
}

/** Up to [count] messages older than [start] (the newest when null), oldest first. */
fun ImServer.history(me: String, convID: String?, start: Message?, count: Int): AdvancedMessage = tx {
    val (_, all) = visibleMessages(me, convID)
    val older = if (start == null || start.seq == 0L) all else all.filter { it.seq < start.seq }
    val page = older.takeLast(count.coerceAtLeast(0))
    AdvancedMessage().apply {
        messageList = page.map { view(it, me) }
        isEnd = page.size >= older.size
        lastMinSeq = page.firstOrNull()?.seq ?: 0L
    }
}

/** Up to [count] messages newer than [start], oldest first. */
fun ImServer.historyReverse(me: String, convID: String?, start: Message?, count: Int): AdvancedMessage = tx {
    val (_, all) = visibleMessages(me, convID)
    val newer = all.filter { it.seq > (start?.seq ?: 0L) }
    val page = newer.take(count.coerceAtLeast(0))
    AdvancedMessage().apply {
        messageList = page.map { view(it, me) }
        isEnd = page.size >= newer.size
        lastMinSeq = page.firstOrNull()?.seq ?: 0L
    }
}

/** [before] messages before [seq], the message at [seq], and [after] messages after it. */
fun ImServer.aroundSeq(me: String, convID: String?, seq: Long, before: Int, after: Int): List<Message> = tx {
    val (_, all) = visibleMessages(me, convID)
    (all.filter { it.seq < seq }.takeLast(before.coerceAtLeast(0)) + all.filter { it.seq == seq } +
        all.filter { it.seq > seq }.take(after.coerceAtLeast(0))).map { view(it, me) }
}

/** The messages with the given client ids, per conversation. */
fun ImServer.findMessages(me: String, wanted: List<Pair<String, List<String>>>): SearchResult = tx {
    val items = wanted.mapNotNull { (convID, ids) ->
        val c = conversations[convID] ?: return@mapNotNull null
        val found = c.msgs.filter { it.clientMsgID in ids && visible(me, c, it) }.map { view(it, me) }
        if (found.isEmpty()) null else searchItem(me, c, found)
    }
    SearchResult().apply {
        findResultItems = items
        searchResultItems = items
        totalCount = items.sumOf { it.messageList.size }
    }
}

private fun ImServer.searchItem(me: String, c: ConvRec, found: List<Message>): SearchResultItem {
    val info = conversationInfo(me, c)
    return SearchResultItem().apply {
        conversationID = c.id
        conversationType = c.type
        showName = info.showName
        faceURL = info.faceURL
        messageCount = found.size
        messageList = found
    }
}

private fun searchableText(m: Message): String = listOfNotNull(
    m.textElem?.content, m.atTextElem?.text, m.quoteElem?.text, m.fileElem?.fileName,
    m.mergeElem?.title, m.cardElem?.nickname, m.customElem?.data
).joinToString("\n")

/**
 * Messages of [convID] (every conversation when blank) holding the keywords (any of them, or all
 * when [matchAll]), of the given types and senders, sent within the time window; newest first,
 * one page of [count] counted from [pageIndex] 1.
 */
fun ImServer.searchMessages(
    me: String, convID: String?, keywords: List<String>?, matchAll: Boolean, senders: List<String>?,
    types: List<Int>?, startTime: Long, endTime: Long, pageIndex: Int, count: Int,
): SearchResult = tx {
    val words = keywords.orEmpty().filter { it.isNotBlank() }
    val convs = if (convID.isNullOrEmpty()) conversations.values.filter { me in audience(it) || conversationStates.containsKey(me to it.id) }
    else listOf(conversation(convID))
    val hits = convs.flatMap { c ->
        c.msgs.filter { m ->
            visible(me, c, m) && m.contentType < 1000 &&
                (types.isNullOrEmpty() || m.contentType in types) &&
                (senders.isNullOrEmpty() || m.sendID in senders) &&
                (startTime <= 0 || m.sendTime >= startTime) && (endTime <= 0 || m.sendTime <= endTime) &&
                (words.isEmpty() || searchableText(m).let { t ->
                    if (matchAll) words.all { t.contains(it, true) } else words.any { t.contains(it, true) }
                })
        }.map { c to it }
    }.sortedByDescending { it.second.sendTime }
    val size = if (count <= 0) hits.size.coerceAtLeast(1) else count
    val page = hits.drop((pageIndex.coerceAtLeast(1) - 1) * size).take(size)
    SearchResult().apply {
        totalCount = hits.size
        searchResultItems = page.groupBy { it.first }.map { (c, list) -> searchItem(me, c, list.map { view(it.second, me) }) }
    }
}

// ---- deletion and revocation ----

private fun ImServer.message(c: ConvRec, clientMsgID: String?): Message =
    c.msgs.firstOrNull { it.clientMsgID == clientMsgID } ?: throw ImError(ImServer.ERR_NOT_FOUND, "message not found")

/** Removes the message from [me]'s view only. */
fun ImServer.removeForMe(me: String, convID: String?, clientMsgID: String?) {
    tx {
        val c = conversation(convID)
        message(c, clientMsgID)
        // the chat keeps its time when its last message shown goes: listed with no message, as after a clear
        state(me, c.id).listedTime = conversationInfo(me, c).latestMsgSendTime
        removedFor.getOrPut(me) { HashSet() }.add(clientMsgID!!)
        conversationTouched(me, c.id)
    }
}

fun ImServer.isRemovedForMe(me: String, convID: String?, clientMsgID: String?): Boolean = tx {
    val c = conversation(convID)
    val m = c.msgs.firstOrNull { it.clientMsgID == clientMsgID }
    m == null || !visible(me, c, m)
}

/** Deletes the message for everyone in the conversation; its sender or a group manager may. */
fun ImServer.deleteForEveryone(me: String, convID: String?, clientMsgID: String?) {
    tx {
        val c = conversation(convID)
        val m = message(c, clientMsgID)
        if (m.sendID != me && (c.type != SESSION_GROUP || (groups[c.groupID]?.members?.get(me)?.roleLevel ?: 0) < ROLE_ADMIN)) {
            throw ImError(ImServer.ERR_NO_PERMISSION, "only the sender or a group manager may delete it for everyone")
        }
        c.msgs.remove(m)
        for (u in audience(c)) {
            val v = view(m, u)
            push(u) { it.messageListener?.onMsgDeleted(v) }
            conversationTouched(u, c.id)
        }
    }
}

/** Replaces the message by a revoke notice; its sender or a group manager may, within 30 minutes of its sending. */
fun ImServer.revoke(me: String, convID: String?, clientMsgID: String?) {
    tx {
        val c = conversation(convID)
        val m = message(c, clientMsgID)
        val role = groups[c.groupID]?.members?.get(me)?.roleLevel ?: 0
        if (m.sendID != me && (c.type != SESSION_GROUP || role < ROLE_ADMIN)) throw ImError(ImServer.ERR_NO_PERMISSION, "no permission to revoke")
        if (now() - m.sendTime > 30 * 60 * 1000L) throw ImError(ImServer.ERR_REVOKE_TIMEOUT, "revoke time limit exceeded")
        if (m.contentType >= 1000) throw ImError(ImServer.ERR_ARGS, "not a revocable message")
        val revoker = user(me)
        val info = RevokedInfo().apply {
            revokerID = me
            revokerRole = role
            revokerNickname = revoker.nickname
            this.clientMsgID = m.clientMsgID
            revokeTime = now()
            sourceMessageSendTime = m.sendTime
            sourceMessageSendID = m.sendID
            sourceMessageSenderNickname = m.senderNickname
            sessionType = m.sessionType
        }
        m.contentType = 2101
        m.textElem = null; m.atTextElem = null; m.quoteElem = null; m.pictureElem = null; m.soundElem = null
        m.videoElem = null; m.fileElem = null; m.cardElem = null; m.faceElem = null; m.mergeElem = null; m.customElem = null
        m.notificationElem = NotificationElem().apply { detail = gson.toJson(info) }
        for (u in audience(c)) {
            push(u) { it.messageListener?.onRecvMessageRevokedV2(info) }
            conversationTouched(u, c.id)
        }
    }
}

// ---- reading ----

private val burnTimer = java.util.Timer("im-burn", true)

/** Marks every message of the conversation read for [me]; the senders hear of it. */
fun ImServer.markRead(me: String, convID: String?) {
    tx {
        val c = conversation(convID)
        val s = state(me, c.id)
        val newlyRead = unread(me, c)
        s.hasReadSeq = c.maxSeq
        val t = now()
        newlyRead.filter { it.attachedInfoElem?.isPrivateChat == true && it.attachedInfoElem.hasReadTime == 0L }
            .onEach { it.attachedInfoElem.hasReadTime = t }
            // once burnt, they leave the conversation: everyone in it hears of it then
            .map { it.attachedInfoElem.burnDuration }.distinct()
            .forEach { d -> burnTimer.schedule(d * 1000L) { tx { audience(c).forEach { u -> conversationTouched(u, c.id) } } } }
        newlyRead.groupBy { it.sendID }.forEach { (sender, msgs) ->
            if (c.type == SESSION_SINGLE) {
                val receipt = C2CReadReceiptInfo().apply {
                    userID = me
                    msgIDList = msgs.map { it.clientMsgID }
                    readTime = t
                    sessionType = SESSION_SINGLE
                    contentType = 2200
                    msgFrom = 100
                }
                push(sender) { it.messageListener?.onRecvC2CReadReceipt(arrayListOf(receipt)) }
            } else {
                val receipt = GroupMessageReceipt().apply {
                    conversationID = c.id
                    groupID = c.groupID
                    groupMessageReadInfo = msgs.map { m ->
                        GroupMessageReadInfo().apply {
                            clientMsgID = m.clientMsgID
                            userID = me
                            readTime = t
                        }
                    }
                }
                push(sender) { it.messageListener?.onRecvGroupMessageReadReceipt(receipt) }
            }
            conversationTouched(sender, c.id)
        }
        conversationTouched(me, c.id)
    }
}

// ---- conversations ----

/** The conversation [me] has with a user or group; made (empty) when there is none yet. */
fun ImServer.oneConversation(me: String, sourceID: String, sessionType: Int): ConversationInfo = tx {
    if (sessionType == SESSION_SINGLE) user(sourceID)
    val c = conversation(conversationIDFor(me, sourceID, sessionType))
    state(me, c.id)
    conversationInfo(me, c)
}

fun ImServer.multipleConversations(me: String, ids: List<String>?): List<ConversationInfo> = tx {
    ids.orEmpty().mapNotNull { id -> runCatching { conversation(id) }.getOrNull() }
        .filter { me in audience(it) || conversationStates.containsKey(me to it.id) }
        .map { conversationInfo(me, it) }
}

/** [me]'s conversations that have messages or settings, pinned first, then newest. */
fun ImServer.allConversations(me: String): List<ConversationInfo> = tx {
    // taking part comes first: visible() makes [me] a state in the conversation
    conversations.values.filter { c -> (me in audience(c) || conversationStates.containsKey(me to c.id)) && (c.msgs.any { visible(me, c, it) } || state(me, c.id).listedTime > 0L) }
        .map { conversationInfo(me, it) }
        .sortedWith(compareByDescending<ConversationInfo> { it.isPinned }.thenByDescending { it.latestMsgSendTime })
}

/** Applies the fields [req] sets; the private-chat switch holds for both sides of a chat. */
fun ImServer.setConversation(me: String, convID: String?, req: ConversationReq) {
    tx {
        val c = conversation(convID)
        val s = state(me, c.id)
        req.isPinned?.let { s.isPinned = it }
        req.recvMsgOpt?.let { s.recvMsgOpt = it }
        req.ex?.let { s.ex = it }
        val privateBefore = c.isPrivateChat
        req.burnDuration?.let { c.burnDuration = it }
        req.isPrivateChat?.let { c.isPrivateChat = it }
        if (c.isPrivateChat != privateBefore) {
            postNotification(me, c.id, c.type, listOfNotNull(c.userA, c.userB).firstOrNull { it != me }.orEmpty(), c.groupID, 1701,
                mapOf("isPrivate" to c.isPrivateChat, "burnDuration" to c.burnDuration, "conversationID" to c.id))
        }
        (if (req.isPrivateChat != null || req.burnDuration != null) audience(c) + me else listOf(me)).distinct()
            .forEach { conversationTouched(it, c.id) }
    }
}

fun ImServer.setDraft(me: String, convID: String?, draft: String?) {
    tx {
        val c = conversation(convID)
        val s = state(me, c.id)
        // listed by its draft alone (no message shown, no time kept by a clear): it takes the draft's time, and goes with the draft
        val byDraft = c.msgs.none { visible(me, c, it) } && (s.listedTime == 0L || s.listedTime == s.draftTextTime)
        s.draftText = draft.orEmpty()
        s.draftTextTime = if (draft.isNullOrEmpty()) 0L else now()
        if (byDraft) s.listedTime = s.draftTextTime
        conversationTouched(me, c.id)
    }
}

/** Hides every message of the conversation from [me]; a clear keeps it in [me]'s list, a delete ([keep] false) drops it until its next message. */
fun ImServer.clearConversation(me: String, convID: String?, keep: Boolean = true) {
    tx {
        val c = conversation(convID)
        state(me, c.id).listedTime = if (keep) conversationInfo(me, c).latestMsgSendTime else 0L
        state(me, c.id).minSeq = c.msgs.maxOfOrNull { it.seq } ?: 0L
        conversationTouched(me, c.id)
    }
}
