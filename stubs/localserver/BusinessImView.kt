// Stand-in for the business server: the IM-held data (friends, groups, messages) it reads, supplied by the IM stand-in.
package localserver

/** What the business server reads from or asks of the IM service; set as [BusinessServer.im]. */
interface BusinessImView {
    fun isFriend(ownerID: String, friendID: String): Boolean

    /** The remark [ownerID] gave [friendID], "" when none. */
    fun friendRemark(ownerID: String, friendID: String): String

    /** IDs of the groups both users are members of. */
    fun commonGroupIDs(userA: String, userB: String): List<String>

    fun group(groupID: String): BusinessGroupView?

    /** The member's role level (OpenIM: 20 member, 60 admin, 100 owner), null when not a member. */
    fun memberRole(groupID: String, userID: String): Int?

    /** Lets [userID] join by invite link: "joined", "pending" (needs approval) or "already_member". */
    fun joinGroup(groupID: String, userID: String, requestMessage: String): String

    /**
     * [inviterID] brings [userID] into the group: "joined", "pending" (waits for an admin) or
     * "already_member"; an ImError when the group is gone or the inviter is no member.
     */
    fun inviteToGroup(groupID: String, inviterID: String, userID: String): String

    /** Tells [userID]'s sessions of a server notice ([detail] is its JSON), as a received message. */
    fun notifyUser(userID: String, contentType: Int, detail: String)

    /** The user a card message at [seq] of [conversationID] (seen by [viewerID]) shows, null if none. */
    fun cardUserID(viewerID: String, conversationID: String, seq: Long): String?

    /** Sends one message from [fromUserID] to a user ([recvID]) or a group ([groupID]). */
    fun sendMessage(fromUserID: String, recvID: String?, groupID: String?, contentType: Int, content: String, ex: String?)
}

class BusinessGroupView(
    val groupID: String,
    val groupName: String,
    val faceURL: String,
    val memberCount: Int,
    /** OpenIM needVerification: 0 apply, 1 all need approval, 2 join directly. */
    val needVerification: Int,
    /** Whether members of this group may add each other as friends. */
    val allowMemberAddFriend: Boolean,
)
