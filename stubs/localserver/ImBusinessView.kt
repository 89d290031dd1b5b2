// Stand-in for the IM server: what the business server reads from or asks of it (BusinessImView).
package localserver

import io.openim.android.sdk.models.CardElem
import io.openim.android.sdk.models.FaceElem
import io.openim.android.sdk.models.FileElem
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.NotificationElem
import io.openim.android.sdk.models.PictureElem
import io.openim.android.sdk.models.SoundElem
import io.openim.android.sdk.models.TextElem
import io.openim.android.sdk.models.VideoElem

internal object ImBusinessView : BusinessImView {
    override fun isFriend(ownerID: String, friendID: String): Boolean = ImServer.tx { ImServer.isFriend(ownerID, friendID) }

    override fun friendRemark(ownerID: String, friendID: String): String =
        ImServer.tx { ImServer.friends[ownerID]?.get(friendID)?.remark.orEmpty() }

    override fun commonGroupIDs(userA: String, userB: String): List<String> = ImServer.tx {
        ImServer.groups.values.filter { it.status != 2 && it.members.containsKey(userA) && it.members.containsKey(userB) }.map { it.groupID }
    }

    override fun group(groupID: String): BusinessGroupView? = ImServer.tx {
        ImServer.groups[groupID]?.takeIf { it.status != 2 }?.let { g ->
            BusinessGroupView(g.groupID, g.groupName, g.faceURL, g.members.size, g.needVerification, g.applyMemberFriend == 0)
        }
    }

    override fun memberRole(groupID: String, userID: String): Int? = ImServer.tx { ImServer.groups[groupID]?.members?.get(userID)?.roleLevel }

    /** An invite link counts as an invitation: only a group where everyone needs approval (1) makes it a request. */
    override fun joinGroup(groupID: String, userID: String, requestMessage: String): String = ImServer.tx {
        val g = ImServer.group(groupID)
        when {
            g.members.containsKey(userID) -> "already_member"
            g.needVerification == 1 -> {
                ImServer.joinGroup(userID, groupID, requestMessage, 4)
                "pending"
            }
            else -> {
                ImServer.addGroupMembers(groupID, listOf(userID), userID)
                "joined"
            }
        }
    }

    override fun inviteToGroup(groupID: String, inviterID: String, userID: String): String = ImServer.tx {
        val g = ImServer.group(groupID)
        if (g.members.containsKey(userID)) return@tx "already_member"
        ImServer.inviteToGroup(inviterID, groupID, listOf(userID), "")
        if (g.members.containsKey(userID)) "joined" else "pending"
    }

    override fun notifyUser(userID: String, contentType: Int, detail: String) = ImServer.tx {
        val m = Message().apply {
            clientMsgID = ImServer.newID("ntf")
            sendID = userID
            recvID = userID
            sessionType = 4
            this.contentType = contentType
            msgFrom = 200
            createTime = ImServer.now()
            sendTime = createTime
            notificationElem = NotificationElem().apply { this.detail = detail }
        }
        ImServer.push(userID) { it.messageListener?.onRecvNewMessage(m) }
    }

    override fun cardUserID(viewerID: String, conversationID: String, seq: Long): String? = ImServer.tx {
        val c = ImServer.conversations[conversationID] ?: return@tx null
        val m = c.msgs.firstOrNull { it.seq == seq && it.contentType == 108 } ?: return@tx null
        val sees = c.userA == viewerID || c.userB == viewerID || ImServer.groups[c.groupID]?.members?.containsKey(viewerID) == true
        if (sees && ImServer.removedFor[viewerID]?.contains(m.clientMsgID) != true) m.cardElem?.userID else null
    }

    /** [content] is the element as JSON (e.g. {"content": "..."} for text, {"sourcePicture": {...}} for a picture). */
    override fun sendMessage(fromUserID: String, recvID: String?, groupID: String?, contentType: Int, content: String, ex: String?) {
        val gson = ImServer.gson
        val m = Message().apply {
            this.contentType = contentType
            createTime = System.currentTimeMillis()
            this.ex = ex
            when (contentType) {
                101 -> textElem = gson.fromJson(content, TextElem::class.java)
                102 -> pictureElem = gson.fromJson(content, PictureElem::class.java)
                103 -> soundElem = gson.fromJson(content, SoundElem::class.java)
                104 -> videoElem = gson.fromJson(content, VideoElem::class.java)
                105 -> fileElem = gson.fromJson(content, FileElem::class.java)
                108 -> cardElem = gson.fromJson(content, CardElem::class.java)
                115 -> faceElem = gson.fromJson(content, FaceElem::class.java)
                else -> throw ImError(ImServer.ERR_ARGS, "content type $contentType not sendable here")
            }
        }
        ImServer.send(fromUserID, m, recvID, groupID)
    }
}
