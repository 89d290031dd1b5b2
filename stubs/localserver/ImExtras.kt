// Stand-in for the IM server: forwarding, favourites, call signalling, kick-purge and departed-member cleanup.
package localserver

import io.openim.android.sdk.models.BatchForwardProgress
import io.openim.android.sdk.models.BatchForwardSourceResult
import io.openim.android.sdk.models.BatchForwardTargetResult
import io.openim.android.sdk.models.DepartedMemberCleanupAcceptance
import io.openim.android.sdk.models.DepartedMemberCleanupCapability
import io.openim.android.sdk.models.FavoriteInfo
import io.openim.android.sdk.models.ForwardMessageTarget
import io.openim.android.sdk.models.ForwardMessageTargetResult
import io.openim.android.sdk.models.ForwardMessagesBySourceIdentitiesResult
import io.openim.android.sdk.models.KickPurgeResult
import io.openim.android.sdk.models.MergeElem
import io.openim.android.sdk.models.MergeForwardMessagesResult
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.MessageSendResult
import io.openim.android.sdk.models.SignalingCertificate
import io.openim.android.sdk.models.SignalingInfo
import java.util.Timer
import java.util.TimerTask

// ---- forwarding ----

/** The stored message [me] can see with this client id. */
private fun ImServer.source(me: String, m: Message?): Message {
    val id = m?.clientMsgID ?: throw ImError(ImServer.ERR_ARGS, "missing source")
    for (c in conversations.values) {
        val found = c.msgs.firstOrNull { it.clientMsgID == id } ?: continue
        if (removedFor[me]?.contains(id) == true) break
        if (found.sendID == me || me in listOfNotNull(c.userA, c.userB) || groups[c.groupID]?.members?.containsKey(me) == true) return found
    }
    throw ImError(ImServer.ERR_NOT_FOUND, "source message not found: $id")
}

/** A new message carrying the content of [src]. */
private fun ImServer.contentCopy(src: Message): Message = copy(src).apply {
    clientMsgID = newID("cmsg")
    serverMsgID = null
    seq = 0
    createTime = now()
    status = 1
    isRead = false
    attachedInfoElem = null
}

private fun sendResult(m: Message) = MessageSendResult().apply {
    clientMsgID = m.clientMsgID
    serverMsgID = m.serverMsgID
    sendTime = m.sendTime
}

private fun ImServer.sendToConversation(me: String, m: Message, convID: String, type: Int): Message {
    val c = conversation(convID)
    return if (type == SESSION_GROUP) send(me, m, null, c.groupID)
    else send(me, m, listOfNotNull(c.userA, c.userB).firstOrNull { it != me } ?: me, null)
}

/** Sends each source again to each target conversation; one result per source. */
fun ImServer.forwardBySource(me: String, sources: List<Message>?, targets: List<ForwardMessageTarget>?): List<ForwardMessagesBySourceIdentitiesResult> = tx {
    val batch = newID("fwd")
    sources.orEmpty().map { s ->
        val src = source(me, s)
        ForwardMessagesBySourceIdentitiesResult().apply {
            batchID = batch
            sourceClientMsgID = src.clientMsgID
            sourceSeq = src.seq
            results = targets.orEmpty().map { t ->
                ForwardMessageTargetResult().apply {
                    targetConversationID = t.targetConversationID
                    targetConversationType = t.targetConversationType
                    try {
                        result = sendResult(sendToConversation(me, contentCopy(src), t.targetConversationID, t.targetConversationType))
                        isOk = true
                    } catch (e: ImError) {
                        isOk = false
                        errCode = e.code
                        errMsg = e.message
                        errDlt = e.detail
                    }
                }
            }
        }
    }
}

/** One chat-history message (107) holding the sources, sent to the target conversation. */
fun ImServer.mergeForward(me: String, sources: List<Message>?, targetConvID: String, targetType: Int, title: String?, summary: List<String>?): MergeForwardMessagesResult = tx {
    val items = sources.orEmpty().map { copy(source(me, it)) }
    if (items.isEmpty()) throw ImError(ImServer.ERR_ARGS, "no sources")
    val m = Message().apply {
        contentType = 107
        createTime = now()
        mergeElem = MergeElem().apply {
            this.title = title.orEmpty()
            abstractList = summary.orEmpty()
            multiMessage = items
        }
    }
    MergeForwardMessagesResult().apply { result = sendResult(sendToConversation(me, m, targetConvID, targetType)) }
}

/** Sends each message to every user and group; progress goes to [me]'s message listener. */
fun ImServer.batchForward(me: String, messages: List<Message>?, userIDs: List<String>?, groupIDs: List<String>?): List<BatchForwardSourceResult> {
    val batch = newID("bfw")
    val targets = userIDs.orEmpty().map { it to BatchForwardTargetResult.TYPE_USER } + groupIDs.orEmpty().map { it to BatchForwardTargetResult.TYPE_GROUP }
    return messages.orEmpty().map { s ->
        var done = 0
        val results = targets.map { (id, type) ->
            val r = BatchForwardTargetResult().apply {
                targetID = id
                targetType = type
                try {
                    val sent = tx {
                        val m = if (s.seq > 0 || s.serverMsgID != null) contentCopy(source(me, s)) else contentCopy(s)
                        if (type == BatchForwardTargetResult.TYPE_GROUP) send(me, m, null, id) else send(me, m, id, null)
                    }
                    isOk = true
                    message = sent
                    newClientMsgID = sent.clientMsgID
                } catch (e: ImError) {
                    isOk = false
                    errCode = e.code
                    errMsg = e.message
                    errDlt = e.detail
                }
            }
            done++
            val progress = BatchForwardProgress().apply {
                operationID = batch
                sourceClientMsgID = s.clientMsgID
                this.done = done
                total = targets.size
            }
            tx { push(me) { it.messageListener?.onBatchForwardProgress(progress) } }
            r
        }
        BatchForwardSourceResult().apply {
            batchID = batch
            sourceClientMsgID = s.clientMsgID
            this.results = results
        }
    }
}

// ---- favourites ----

private fun ImServer.favoriteAdded(me: String, f: FavoriteInfo): FavoriteInfo {
    favorites.getOrPut(me) { ArrayList() }.add(0, f)
    val json = gson.toJson(f)
    push(me) { it.favoriteListener?.onFavoriteAdded(json) }
    return f
}

fun ImServer.addFavorite(
    me: String, contentType: Int, content: String?, sourceConversationID: String?, sourceConversationType: Int,
    sourceConversationName: String?, sourceSenderID: String?, sourceSenderNickname: String?, remark: String?, ex: String?,
): FavoriteInfo = tx {
    favoriteAdded(me, FavoriteInfo().apply {
        favoriteID = newID("fav")
        userID = me
        this.contentType = contentType
        this.content = content.orEmpty()
        this.sourceConversationID = sourceConversationID.orEmpty()
        this.sourceConversationType = sourceConversationType
        this.sourceConversationName = sourceConversationName.orEmpty()
        this.sourceSenderID = sourceSenderID.orEmpty()
        this.sourceSenderNickname = sourceSenderNickname.orEmpty()
        this.remark = remark.orEmpty()
        this.ex = ex.orEmpty()
        createTime = now()
    })
}

/** Keeps a message (given as JSON) as a favourite of [me]. */
fun ImServer.addFavoriteFromMessage(me: String, messageJson: String?, title: String?, remark: String?): FavoriteInfo = tx {
    val m = gson.fromJson(messageJson.orEmpty(), Message::class.java) ?: throw ImError(ImServer.ERR_ARGS, "missing message")
    val convID = conversationOf(m)
    favoriteAdded(me, FavoriteInfo().apply {
        favoriteID = newID("fav")
        userID = me
        contentType = m.contentType
        content = messageJson
        sourceConversationID = convID
        sourceConversationType = m.sessionType
        sourceConversationName = title.orEmpty()
        sourceSenderID = m.sendID
        sourceSenderNickname = m.senderNickname
        this.remark = remark.orEmpty()
        ex = ""
        createTime = now()
    })
}

fun ImServer.deleteFavorites(me: String, ids: List<String>?) {
    tx {
        val wanted = ids.orEmpty().toSet()
        val removed = favorites[me].orEmpty().filter { it.favoriteID in wanted }.map { it.favoriteID }
        favorites[me]?.removeAll { it.favoriteID in wanted }
        val json = gson.toJson(removed)
        if (removed.isNotEmpty()) push(me) { it.favoriteListener?.onFavoriteDeleted(json) }
    }
}

/** One page of favourites of the given content types (all when empty), newest first. */
fun ImServer.favoritePage(me: String, contentTypes: List<Int>?, offset: Int, count: Int): Map<String, Any> = tx {
    val all = favorites[me].orEmpty().filter { contentTypes.isNullOrEmpty() || it.contentType in contentTypes }
    mapOf("total" to all.size.toLong(), "favorites" to all.drop(offset.coerceAtLeast(0)).take(if (count <= 0) all.size else count))
}

fun ImServer.favoritesByIDs(me: String, ids: List<String>?): List<FavoriteInfo> = tx {
    val wanted = ids.orEmpty()
    favorites[me].orEmpty().filter { it.favoriteID in wanted }
}

// ---- call signalling ----

internal class CallRoom(val roomID: String, val info: SignalingInfo) {
    val joined = LinkedHashSet<String>()
    val pending = LinkedHashSet<String>()
    var ended = false
    var answeredAt = 0L
}

private val timer by lazy { Timer("im-signaling", true) }

private fun ImServer.certificate(room: CallRoom, userID: String, busy: List<String> = emptyList()): String =
    gson.toJson(SignalingCertificate().apply {
        roomID = room.roomID
        token = "rtc-${room.roomID}-$userID"
        liveURL = ImFiles.baseUrl + "/rtc/" + room.roomID
        busyLineUserIDList = busy
    })

private fun ImServer.inCall(userID: String): Boolean = rooms.values.any { !it.ended && (userID in it.joined || userID in it.pending) }

private fun ImServer.room(req: SignalingInfo): CallRoom {
    val id = req.invitation?.roomID
    return rooms[id.orEmpty()]?.takeIf { !it.ended } ?: throw ImError(ImServer.ERR_NOT_FOUND, "no such call: $id")
}

/**
 * Ends the call and posts its summary (1606) from the caller into the call's chat: the group's, or the
 * one-to-one chat; [endReason] is 1 hung up, 2 no answer, 4 cancelled, 5 declined, 7 force-ended.
 */
private fun ImServer.endRoom(room: CallRoom, endReason: Int) {
    room.ended = true
    room.pending.clear()
    val inv = room.info.invitation ?: return
    val detail = mapOf(
        "mediaType" to (inv.mediaType ?: "audio"),
        "duration" to if (room.answeredAt == 0L) 0 else (now() - room.answeredAt) / 1000,
        "endReason" to endReason,
    )
    if (!inv.groupID.isNullOrEmpty()) postNotification(inv.inviterUserID, groupConversationID(inv.groupID), SESSION_GROUP, "", inv.groupID, 1606, detail)
    else {
        val invitee = inv.inviteeUserIDList.orEmpty().first { it != inv.inviterUserID }
        postNotification(inv.inviterUserID, singleConversationID(inv.inviterUserID, invitee), SESSION_SINGLE, invitee, null, 1606, detail)
    }
}

/** Starts a call; invitees hear of it. The answer is the caller's room certificate (JSON). */
fun ImServer.signalingInvite(me: String, reqJson: String?, group: Boolean): String = tx {
    val req = gson.fromJson(reqJson.orEmpty(), SignalingInfo::class.java) ?: throw ImError(ImServer.ERR_ARGS, "bad invitation")
    val inv = req.invitation ?: throw ImError(ImServer.ERR_ARGS, "missing invitation")
    if (group) liveGroupOf(inv.groupID, me)
    val invitees = inv.inviteeUserIDList.orEmpty().filter { it != me && users.containsKey(it) }
    if (invitees.isEmpty()) throw ImError(ImServer.ERR_ARGS, "no invitees")
    val busy = invitees.filter { inCall(it) }
    inv.inviterUserID = me
    if (inv.roomID.isNullOrEmpty()) inv.roomID = newID("room")
    inv.initiateTime = now()
    req.opUserID = me
    val room = CallRoom(inv.roomID, req)
    room.joined.add(me)
    room.pending.addAll(invitees - busy.toSet())
    rooms[room.roomID] = room
    val json = gson.toJson(req)
    room.pending.forEach { u -> push(u) { it.signalingListener?.onReceiveNewInvitation(json) } }
    val timeoutMs = (if (inv.timeout > 0) inv.timeout else 60L) * 1000
    timer.schedule(object : TimerTask() {
        override fun run() {
            tx {
                if (room.ended || room.pending.isEmpty()) return@tx
                val waiting = room.pending.toList()
                room.pending.clear()
                (waiting + me).forEach { u -> push(u) { it.signalingListener?.onInvitationTimeout(json) } }
                if (room.joined.size <= 1) endRoom(room, 2)
            }
        }
    }, timeoutMs)
    certificate(room, me, busy)
}

/** The invitee joins; the others hear of it. The answer is the invitee's certificate. */
fun ImServer.signalingAccept(me: String, reqJson: String?): String = tx {
    val req = gson.fromJson(reqJson.orEmpty(), SignalingInfo::class.java) ?: throw ImError(ImServer.ERR_ARGS, "bad request")
    val room = room(req)
    if (!room.pending.remove(me)) throw ImError(ImServer.ERR_NO_PERMISSION, "not invited")
    if (room.answeredAt == 0L) room.answeredAt = now()
    req.opUserID = me
    val json = gson.toJson(req)
    room.joined.forEach { u ->
        push(u) {
            it.signalingListener?.onInviteeAccepted(json)
            it.signalingListener?.onRoomParticipantConnected(json)
        }
    }
    room.joined.add(me)
    certificate(room, me)
}

/** The invitee declines; the inviter hears of it, and a one-to-one call ends. */
fun ImServer.signalingReject(me: String, reqJson: String?): String = tx {
    val req = gson.fromJson(reqJson.orEmpty(), SignalingInfo::class.java) ?: throw ImError(ImServer.ERR_ARGS, "bad request")
    val room = room(req)
    if (!room.pending.remove(me)) throw ImError(ImServer.ERR_NO_PERMISSION, "not invited")
    req.opUserID = me
    val json = gson.toJson(req)
    room.joined.forEach { u -> push(u) { it.signalingListener?.onInviteeRejected(json) } }
    if (room.pending.isEmpty() && room.joined.size <= 1) endRoom(room, 5)
    ""
}

/** The inviter withdraws the call before it is answered; the invitees hear of it. */
fun ImServer.signalingCancel(me: String, reqJson: String?): String = tx {
    val req = gson.fromJson(reqJson.orEmpty(), SignalingInfo::class.java) ?: throw ImError(ImServer.ERR_ARGS, "bad request")
    val room = room(req)
    if (room.info.invitation?.inviterUserID != me) throw ImError(ImServer.ERR_NO_PERMISSION, "only the inviter may cancel")
    req.opUserID = me
    val json = gson.toJson(req)
    room.pending.forEach { u -> push(u) { it.signalingListener?.onInvitationCancelled(json) } }
    room.pending.clear()
    if (room.joined.size <= 1) endRoom(room, 4)
    ""
}

/** [me] leaves the call; the others hear of it, and the call ends when one or none is left. */
fun ImServer.signalingHangUp(me: String, reqJson: String?): String = tx {
    val req = gson.fromJson(reqJson.orEmpty(), SignalingInfo::class.java) ?: throw ImError(ImServer.ERR_ARGS, "bad request")
    val room = room(req)
    room.joined.remove(me)
    req.opUserID = me
    val json = gson.toJson(req)
    val ending = room.joined.size <= 1 && (room.pending.isEmpty() || room.joined.isEmpty())
    (room.joined + room.pending).forEach { u ->
        push(u) {
            it.signalingListener?.onHangUp(json)
            it.signalingListener?.onRoomParticipantDisconnected(json)
            if (ending) it.signalingListener?.onCallEnded(json)
        }
    }
    if (ending) endRoom(room, 1)
    ""
}

/** Ends the call for everyone in it or invited to it. */
fun ImServer.signalingForceEnd(me: String, reqJson: String?): String = tx {
    val req = gson.fromJson(reqJson.orEmpty(), SignalingInfo::class.java) ?: throw ImError(ImServer.ERR_ARGS, "bad request")
    val room = room(req)
    req.opUserID = me
    val json = gson.toJson(req)
    (room.joined + room.pending - me).forEach { u -> push(u) { it.signalingListener?.onForceEnd(json) } }
    endRoom(room, 7)
    ""
}

/** The running call of a group, as a certificate for [me]. */
fun ImServer.signalingRoomOfGroup(me: String, groupID: String?): String = tx {
    liveGroupOf(groupID, me)
    val room = rooms.values.lastOrNull { !it.ended && it.info.invitation?.groupID == groupID }
        ?: throw ImError(ImServer.ERR_NOT_FOUND, "no call in this group")
    certificate(room, me)
}

fun ImServer.signalingTokenOfRoom(me: String, reqJson: String?): String = tx {
    @Suppress("UNCHECKED_CAST")
    val roomID = (gson.fromJson(reqJson.orEmpty(), Map::class.java) as? Map<String, Any?>)?.get("roomID") as? String
    val room = rooms[roomID.orEmpty()]?.takeIf { !it.ended } ?: throw ImError(ImServer.ERR_NOT_FOUND, "no such call: $roomID")
    certificate(room, me)
}

// ---- kick-purge and departed-member cleanup ----

/** Deletes every message [userID] sent in the group, for everyone; returns how many. */
private fun ImServer.purgeMessagesOf(groupID: String, userID: String): Long {
    val c = conversations[groupConversationID(groupID)] ?: return 0
    val gone = c.msgs.filter { it.sendID == userID && it.contentType < 1000 }
    c.msgs.removeAll(gone.toSet())
    val audience = groups[groupID]?.members?.keys.orEmpty()
    for (u in audience) {
        gone.forEach { m -> val v = copy(m); push(u) { it.messageListener?.onMsgDeleted(v) } }
        conversationTouched(u, c.id)
    }
    return gone.size.toLong()
}

/** Removes the member (if still in) and their messages; the result is kept under the request id. */
fun ImServer.submitKickPurge(me: String, groupID: String?, targetUserID: String?, requestID: String?): KickPurgeResult = tx {
    val rid = requestID?.takeIf { it.isNotBlank() } ?: throw ImError(ImServer.ERR_ARGS, "missing requestID")
    purges[rid]?.let { return@tx it }
    val target = targetUserID.orEmpty()
    val g = liveGroupOf(groupID, me)
    if ((g.members[me]?.roleLevel ?: 0) < ROLE_ADMIN) throw ImError(ImServer.ERR_NO_PERMISSION, "owner or admin only")
    val wasMember = g.members.containsKey(target)
    if (wasMember) kickMembers(me, g.groupID, listOf(target), "")
    val removed = purgeMessagesOf(g.groupID, target)
    val result = KickPurgeResult().apply {
        this.requestID = rid
        operationID = newID("op")
        state = "completed"
        memberRemoved = wasMember
        removedCount = removed
        retryable = false
        revision = 1L
    }
    purges[rid] = result
    result
}

fun ImServer.queryKickPurge(me: String, requestID: String?): KickPurgeResult = tx {
    purges[requestID.orEmpty()] ?: throw ImError(ImServer.ERR_NOT_FOUND, "no such request: $requestID")
}

fun ImServer.departedCleanupCapability(me: String, groupID: String?): DepartedMemberCleanupCapability = tx {
    val g = group(groupID)
    DepartedMemberCleanupCapability().apply {
        available = g.status != 2
        allowed = (g.members[me]?.roleLevel ?: 0) >= ROLE_ADMIN
    }
}

/** Deletes the messages a member who has left sent in the group; managers only. */
fun ImServer.purgeDepartedMember(me: String, groupID: String?, targetUserID: String?, requestID: String?): DepartedMemberCleanupAcceptance = tx {
    val g = liveGroupOf(groupID, me)
    if ((g.members[me]?.roleLevel ?: 0) < ROLE_ADMIN) throw ImError(ImServer.ERR_NO_PERMISSION, "owner or admin only")
    val target = targetUserID.orEmpty()
    if (g.members.containsKey(target)) throw ImError(ImServer.ERR_ARGS, "the user is still in the group")
    val upper = conversations[groupConversationID(g.groupID)]?.maxSeq ?: 0L
    purgeMessagesOf(g.groupID, target)
    DepartedMemberCleanupAcceptance().apply {
        accepted = true
        operationID = newID("op")
        this.requestID = requestID
        upperSeq = upper
    }
}
