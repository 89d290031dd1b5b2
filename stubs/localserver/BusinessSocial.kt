// Stand-in for the business server: friend detail, friend-request tokens, QR codes and group invite links.
package localserver

import localserver.BusinessServer.Call
import localserver.BusinessServer.Fail
import localserver.BusinessServer.now

internal object BusinessSocial {
    private const val FRIEND_TOKEN_TTL_MS = 30 * 60_000L

    private class FriendToken(val fromUserID: String, val toUserID: String, val expiresAt: Long)

    /** A QR token: a user's card ("u") or a group's invite link ("g"); a reset link is revoked. */
    private class Qr(val type: String, val targetID: String) {
        var revoked = false
    }

    private val friendTokens = HashMap<String, FriendToken>()
    private val qrTokens = HashMap<String, Qr>()

    private fun im(): BusinessImView = BusinessServer.im ?: throw Fail(500, "IM service unavailable")

    /** A token that lets [fromUserID] send [toUserID] a friend request. */
    fun friendRequestToken(fromUserID: String, toUserID: String): String {
        friendTokens.values.removeAll { it.expiresAt < now() }
        val token = BusinessServer.randomToken()
        friendTokens[token] = FriendToken(fromUserID, toUserID, now() + FRIEND_TOKEN_TTL_MS)
        return token
    }

    fun useFriendRequestToken(token: String, fromUserID: String, toUserID: String): Boolean {
        val t = friendTokens[token] ?: return false
        if (t.fromUserID != fromUserID || t.toUserID != toUserID || t.expiresAt < now()) return false
        friendTokens.remove(token)
        return true
    }

    fun friendDetail(call: Call): Any {
        val me = call.me()
        val friendID = call.body.str("friendUserID")?.takeIf { it.isNotBlank() }
            ?: throw Fail(100, "friendUserID must be provided")
        val im = im()
        if (!im.isFriend(me.userID, friendID)) throw Fail(100, "not a friend")
        val friend = BusinessAccounts.users[friendID]
        val page = (call.body.int("commonGroupsPage") ?: 1).coerceAtLeast(1)
        val size = (call.body.int("commonGroupsPageSize") ?: 20).coerceIn(1, 100)
        val common = im.commonGroupIDs(me.userID, friendID).mapNotNull(im::group)
        return obj(
            "userID" to friendID,
            "faceURL" to friend?.faceURL.orEmpty(),
            "nickname" to friend?.nickname.orEmpty(),
            "remark" to im.friendRemark(me.userID, friendID),
            "virtualId" to friend?.virtualId.orEmpty(),
            "tags" to BusinessTags.tagsOf(me.userID, friendID).map { obj("tagID" to it.first, "tagName" to it.second) },
            "commonGroups" to common.drop((page - 1) * size).take(size).map {
                obj("groupID" to it.groupID, "groupName" to it.groupName, "faceURL" to it.faceURL, "memberCount" to it.memberCount)
            },
            "commonGroupsPage" to page,
            "commonGroupsPageSize" to size,
            "commonGroupsHasMore" to (common.size > page * size),
        )
    }

    fun resolveFriendSource(call: Call): Any {
        val me = call.me()
        val im = im()
        val target = when (call.body.str("sourceType")) {
            "group_member" -> {
                val groupID = call.body.str("groupID") ?: throw Fail(100, "groupID must be provided")
                val target = call.body.str("targetUserID") ?: throw Fail(100, "targetUserID must be provided")
                val group = im.group(groupID) ?: throw Fail(20104, "group not found")
                if (im.memberRole(groupID, me.userID) == null || im.memberRole(groupID, target) == null) {
                    throw Fail(20102, "not a group member")
                }
                if (!group.allowMemberAddFriend) throw Fail(20728, "group forbids adding members as friends")
                target
            }
            "card" -> {
                val conversationID = call.body.str("conversationID") ?: throw Fail(100, "conversationID must be provided")
                val seq = call.body.long("seq") ?: throw Fail(100, "seq must be provided")
                im.cardUserID(me.userID, conversationID, seq) ?: throw Fail(20741, "card not found")
            }
            else -> throw Fail(100, "sourceType invalid")
        }
        if (target == me.userID || BusinessAccounts.users[target] == null) throw Fail(20740, "friend request unavailable")
        return obj("userID" to target, "friendRequestToken" to friendRequestToken(me.userID, target))
    }

    private fun qrContent(token: String): String = BusinessServer.setting("qrBase", "https://localhost/q/") + token

    private fun liveToken(type: String, targetID: String): String? =
        qrTokens.entries.firstOrNull { it.value.type == type && it.value.targetID == targetID && !it.value.revoked }?.key

    private fun newToken(type: String, targetID: String): String {
        val token = BusinessServer.randomToken(12)
        qrTokens[token] = Qr(type, targetID)
        return token
    }

    fun qrGenerate(call: Call): Any {
        val me = call.me()
        return when (call.body.str("type")) {
            "u" -> obj("qrContent" to qrContent(liveToken("u", me.userID) ?: newToken("u", me.userID)))
            "g" -> {
                val groupID = call.body.str("targetID", "targetId") ?: throw Fail(100, "targetID must be provided")
                im().group(groupID) ?: throw Fail(20104, "group not found")
                if (im().memberRole(groupID, me.userID) == null) throw Fail(20102, "not a group member")
                obj("qrContent" to qrContent(liveToken("g", groupID) ?: newToken("g", groupID)))
            }
            else -> throw Fail(100, "type invalid")
        }
    }

    fun resetGroupInvite(call: Call): Any {
        val me = call.me()
        val groupID = call.body.str("groupID", "groupId") ?: throw Fail(100, "groupID must be provided")
        im().group(groupID) ?: throw Fail(20104, "group not found")
        if ((im().memberRole(groupID, me.userID) ?: 0) < 60) throw Fail(1002, "no permission")
        qrTokens.values.filter { it.type == "g" && it.targetID == groupID }.forEach { it.revoked = true }
        return obj("qrContent" to qrContent(newToken("g", groupID)))
    }

    private fun qr(token: String?): Qr {
        val qr = qrTokens[token?.trim() ?: ""] ?: throw Fail(20100, "QR code invalid")
        if (qr.revoked) throw Fail(20101, "QR code expired")
        return qr
    }

    fun qrResolve(call: Call): Any {
        val me = call.me()
        val qr = qr(call.body.str("token"))
        if (qr.type == "u") {
            val user = BusinessAccounts.users[qr.targetID]?.takeIf { it.deletion == null } ?: throw Fail(20103, "user not found")
            val isFriend = user !== me && im().isFriend(me.userID, user.userID)
            return obj(
                "type" to "user", "userID" to user.userID, "nickname" to user.nickname, "faceURL" to user.faceURL,
                "isFriend" to isFriend, "virtualId" to user.virtualId,
                "friendRequestToken" to if (user === me || isFriend) "" else friendRequestToken(me.userID, user.userID),
            )
        }
        val group = im().group(qr.targetID) ?: throw Fail(20104, "group not found")
        return obj(
            "type" to "group", "groupID" to group.groupID, "groupName" to group.groupName, "faceURL" to group.faceURL,
            "memberCount" to group.memberCount, "needVerification" to group.needVerification,
            "isMember" to (im().memberRole(group.groupID, me.userID) != null),
        )
    }

    fun joinByInvite(call: Call): Any {
        val me = call.me()
        val qr = qr(call.body.str("inviteToken"))
        if (qr.type != "g") throw Fail(20100, "not a group invite")
        im().group(qr.targetID) ?: throw Fail(20104, "group not found")
        val status = im().joinGroup(qr.targetID, me.userID, call.body.str("requestMessage") ?: "")
        return obj("groupID" to qr.targetID, "joinStatus" to status)
    }
}
