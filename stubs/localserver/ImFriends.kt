// Stand-in for the IM server: friends, friend requests and blacklists, kept in memory by ImServer.
package localserver

import io.openim.android.sdk.models.BlacklistInfo
import io.openim.android.sdk.models.FriendApplicationInfo
import io.openim.android.sdk.models.FriendInfo

internal class FriendRec(val createTime: Long, var remark: String, val addSource: Int, var ex: String, val operatorUserID: String)

internal class BlackRec(val createTime: Long, val ex: String)

internal class FriendRequestRec(val fromUserID: String, val toUserID: String, var reqMsg: String, var ex: String, var createTime: Long) {
    var handleResult = 0
    var handleMsg = ""
    var handleTime = 0L
    var handlerUserID = ""
}

internal fun ImServer.friendsOf(userID: String): List<String> = friends[userID]?.keys?.toList().orEmpty()

internal fun ImServer.isFriend(owner: String, other: String): Boolean = friends[owner]?.containsKey(other) == true

internal fun ImServer.friendInfo(owner: String, friendID: String): FriendInfo {
    val rec = friends[owner]?.get(friendID)
    val u = users[friendID]
    return FriendInfo().apply {
        ownerUserID = owner
        userID = friendID
        nickname = u?.nickname
        faceURL = u?.faceURL
        gender = u?.gender ?: 0
        remark = rec?.remark ?: ""
        createTime = rec?.createTime ?: 0L
        addSource = rec?.addSource ?: 0
        operatorUserID = rec?.operatorUserID
        ex = rec?.ex ?: ""
    }
}

internal fun ImServer.blackInfo(owner: String, blockedID: String): BlacklistInfo {
    val rec = blacks[owner]?.get(blockedID)
    val u = users[blockedID]
    return BlacklistInfo().apply {
        userID = blockedID
        nickname = u?.nickname
        faceURL = u?.faceURL
        gender = u?.gender ?: 0
        createTime = rec?.createTime ?: 0L
        operatorUserID = owner
        ex = rec?.ex ?: ""
    }
}

private fun ImServer.applicationInfo(r: FriendRequestRec): FriendApplicationInfo {
    val from = users[r.fromUserID]
    val to = users[r.toUserID]
    return FriendApplicationInfo().apply {
        fromUserID = r.fromUserID
        fromNickname = from?.nickname
        fromFaceURL = from?.faceURL
        fromGender = from?.gender ?: 0
        toUserID = r.toUserID
        toNickname = to?.nickname
        toFaceURL = to?.faceURL
        toGender = to?.gender ?: 0
        handleResult = r.handleResult
        reqMsg = r.reqMsg
        createTime = r.createTime
        handlerUserID = r.handlerUserID
        handleMsg = r.handleMsg
        handleTime = r.handleTime
        ex = r.ex
    }
}

private fun ImServer.makeFriends(a: String, b: String, addSource: Int, operator: String) {
    val t = now()
    if (!isFriend(a, b)) friends.getOrPut(a) { LinkedHashMap() }[b] = FriendRec(t, "", addSource, "", operator)
    if (!isFriend(b, a)) friends.getOrPut(b) { LinkedHashMap() }[a] = FriendRec(t, "", addSource, "", operator)
    val fa = friendInfo(a, b)
    val fb = friendInfo(b, a)
    push(a) { it.friendshipListener?.onFriendAdded(fa) }
    push(b) { it.friendshipListener?.onFriendAdded(fb) }
    // The new friendship opens the one-to-one conversation with a notice, as the server does.
    postNotification(a, singleConversationID(a, b), 1, b, null, 1201,
        mapOf("fromToUserID" to mapOf("fromUserID" to a, "toUserID" to b)))
}

/** Sends a friend request; it is accepted at once when the other side already asked or needs no verification. */
fun ImServer.addFriend(me: String, toUserID: String, reqMsg: String?, ex: String?) {
    tx {
        if (toUserID == me) throw ImError(ImServer.ERR_ARGS, "cannot add yourself")
        user(toUserID)
        if (isFriend(me, toUserID)) throw ImError(ImServer.ERR_ARGS, "already friends")
        if (blacks[toUserID]?.containsKey(me) == true) throw ImError(ImServer.ERR_BLOCKED, "blocked by the user")
        val reverse = friendRequests.firstOrNull { it.fromUserID == toUserID && it.toUserID == me && it.handleResult == 0 }
        if (reverse != null) {
            reverse.handleResult = 1
            reverse.handleTime = now()
            reverse.handlerUserID = me
            makeFriends(me, toUserID, 3, me)
            val info = applicationInfo(reverse)
            push(toUserID) { it.friendshipListener?.onFriendApplicationAccepted(info) }
            push(me) { it.friendshipListener?.onFriendApplicationAccepted(info) }
            return@tx
        }
        // A user whose privacy setting (on the business server) needs no verification becomes a friend at once.
        if (BusinessAccounts.users[toUserID]?.needFriendVerification == 0) {
            makeFriends(me, toUserID, 3, me)
            return@tx
        }
        val existing = friendRequests.firstOrNull { it.fromUserID == me && it.toUserID == toUserID && it.handleResult == 0 }
        val rec = existing?.apply {
            this.reqMsg = reqMsg.orEmpty()
            this.ex = ex.orEmpty()
            createTime = now()
        } ?: FriendRequestRec(me, toUserID, reqMsg.orEmpty(), ex.orEmpty(), now()).also { friendRequests.add(it) }
        val info = applicationInfo(rec)
        push(me) { it.friendshipListener?.onFriendApplicationAdded(info) }
        push(toUserID) { it.friendshipListener?.onFriendApplicationAdded(info) }
    }
}

/** Adds a friend at once on the strength of a token the other side issued (a card or QR code). */
fun ImServer.addFriendWithToken(me: String, toUserID: String, reqMsg: String?, token: String?) {
    tx {
        if (token.isNullOrBlank()) throw ImError(ImServer.ERR_ARGS, "missing token")
        if (toUserID == me) throw ImError(ImServer.ERR_ARGS, "cannot add yourself")
        user(toUserID)
        if (blacks[toUserID]?.containsKey(me) == true) throw ImError(ImServer.ERR_BLOCKED, "blocked by the user")
        friendRequests.filter { it.handleResult == 0 && setOf(it.fromUserID, it.toUserID) == setOf(me, toUserID) }
            .forEach { it.handleResult = 1; it.handleTime = now(); it.handlerUserID = me }
        makeFriends(me, toUserID, 4, me)
    }
}

/** Accepts (true) or refuses (false) the pending request from [fromUserID] to [me]. */
fun ImServer.handleFriendRequest(me: String, fromUserID: String, accept: Boolean, handleMsg: String?) {
    tx {
        val rec = friendRequests.firstOrNull { it.fromUserID == fromUserID && it.toUserID == me && it.handleResult == 0 }
            ?: throw ImError(ImServer.ERR_NOT_FOUND, "no pending request")
        rec.handleResult = if (accept) 1 else -1
        rec.handleMsg = handleMsg.orEmpty()
        rec.handleTime = now()
        rec.handlerUserID = me
        if (accept) makeFriends(me, fromUserID, 3, me)
        val info = applicationInfo(rec)
        for (u in listOf(me, fromUserID)) push(u) {
            if (accept) it.friendshipListener?.onFriendApplicationAccepted(info)
            else it.friendshipListener?.onFriendApplicationRejected(info)
        }
    }
}

fun ImServer.friendRequestsReceived(me: String): List<FriendApplicationInfo> = tx {
    friendRequests.filter { it.toUserID == me }.sortedByDescending { it.createTime }.map { applicationInfo(it) }
}

fun ImServer.friendRequestsSent(me: String): List<FriendApplicationInfo> = tx {
    friendRequests.filter { it.fromUserID == me }.sortedByDescending { it.createTime }.map { applicationInfo(it) }
}

fun ImServer.deleteFriend(me: String, friendID: String) {
    tx {
        if (!isFriend(me, friendID)) throw ImError(ImServer.ERR_NOT_FOUND, "not a friend")
        val info = friendInfo(me, friendID)
        friends[me]?.remove(friendID)
        push(me) { it.friendshipListener?.onFriendDeleted(info) }
    }
}

fun ImServer.setFriendRemark(me: String, friendIDs: List<String>, remark: String?) {
    tx {
        for (id in friendIDs) {
            val rec = friends[me]?.get(id) ?: throw ImError(ImServer.ERR_NOT_FOUND, "not a friend: $id")
            rec.remark = remark.orEmpty()
            val info = friendInfo(me, id)
            push(me) { it.friendshipListener?.onFriendInfoChanged(info) }
            conversationTouched(me, singleConversationID(me, id))
        }
    }
}

fun ImServer.friendList(me: String): List<FriendInfo> = tx { friendsOf(me).map { friendInfo(me, it) } }

fun ImServer.friendsInfo(me: String, ids: List<String>?): List<FriendInfo> = tx {
    ids.orEmpty().filter { isFriend(me, it) }.map { friendInfo(me, it) }
}

/** Friends whose nickname, remark or id holds one of the keywords, as the search flags say. */
fun ImServer.searchFriends(me: String, keywords: List<String>?, byUserID: Boolean, byNickname: Boolean, byRemark: Boolean): List<FriendInfo> = tx {
    val words = keywords.orEmpty().filter { it.isNotBlank() }
    friendsOf(me).map { friendInfo(me, it) }.filter { f ->
        words.any { w ->
            (byUserID && f.userID.contains(w, true)) ||
                (byNickname && f.nickname.orEmpty().contains(w, true)) ||
                (byRemark && f.remark.orEmpty().contains(w, true))
        }
    }
}

fun ImServer.addBlack(me: String, userID: String, ex: String?) {
    tx {
        if (userID == me) throw ImError(ImServer.ERR_ARGS, "cannot block yourself")
        user(userID)
        blacks.getOrPut(me) { LinkedHashMap() }[userID] = BlackRec(now(), ex.orEmpty())
        val info = blackInfo(me, userID)
        push(me) { it.friendshipListener?.onBlacklistAdded(info) }
    }
}

fun ImServer.removeBlack(me: String, userID: String) {
    tx {
        if (blacks[me]?.containsKey(userID) != true) throw ImError(ImServer.ERR_NOT_FOUND, "not in blacklist")
        val info = blackInfo(me, userID)
        blacks[me]?.remove(userID)
        push(me) { it.friendshipListener?.onBlacklistDeleted(info) }
    }
}

fun ImServer.blacklist(me: String): List<BlacklistInfo> = tx { blacks[me]?.keys?.map { blackInfo(me, it) }.orEmpty() }
