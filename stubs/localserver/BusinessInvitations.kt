// Stand-in for the business server: group invitations (the invitee confirms, an admin may have to approve).
package localserver

import localserver.BusinessServer.Call
import localserver.BusinessServer.Fail
import localserver.BusinessServer.now

internal object BusinessInvitations {
    // GroupInvitationStatus values
    private const val PENDING = 1
    private const val ACCEPTED = 2
    private const val REJECTED = 3
    private const val REVOKED = 4
    private const val EXPIRED = 5
    private const val GROUP_DISMISSED = 6
    private const val ACCEPTED_AWAITING_ADMIN = 7

    /** Notices to the invitee or inviter (group-invitation notifications are 1530..1539). */
    private const val NOTICE_INVITED = 1530
    private const val NOTICE_CHANGED = 1531

    private val ttlMs = BusinessServer.setting("groupInvitationTtlHours", "168").toLong() * 3_600_000L

    private class Invitation(val id: String, val groupID: String, val inviterID: String, val inviteeID: String, val createdAt: Long) {
        val expiresAt = createdAt + ttlMs
        var status = PENDING
        var handledAt: Long? = null
        var viewed = false
    }

    private val invitations = ArrayList<Invitation>()

    private fun im(): BusinessImView = BusinessServer.im ?: throw Fail(500, "IM service unavailable")

    /** A pending invitation whose time or group has gone is settled first. */
    private fun settle(inv: Invitation) {
        if (inv.status != PENDING) return
        when {
            im().group(inv.groupID) == null -> inv.status = GROUP_DISMISSED
            now() > inv.expiresAt -> inv.status = EXPIRED
            else -> return
        }
        inv.handledAt = now()
    }

    private fun handled(inv: Invitation, status: Int, tell: String) {
        inv.status = status
        inv.handledAt = now()
        notice(tell, NOTICE_CHANGED, inv)
    }

    private fun notice(userID: String, contentType: Int, inv: Invitation) =
        im().notifyUser(userID, contentType, BusinessServer.gson.toJson(dto(inv)))

    private fun dto(inv: Invitation): Any {
        val group = im().group(inv.groupID)
        val inviter = BusinessAccounts.users[inv.inviterID]
        val invitee = BusinessAccounts.users[inv.inviteeID]
        return obj(
            "invitationID" to inv.id, "groupID" to inv.groupID,
            "groupName" to group?.groupName, "groupFaceURL" to group?.faceURL,
            "inviterUserID" to inv.inviterID, "inviterNickname" to inviter?.nickname, "inviterFaceURL" to inviter?.faceURL,
            "inviteeUserID" to inv.inviteeID, "inviteeNickname" to invitee?.nickname, "inviteeFaceURL" to invitee?.faceURL,
            "status" to inv.status, "createdAt" to inv.createdAt, "expiresAt" to inv.expiresAt, "handledAt" to inv.handledAt,
        )
    }

    /** The invitee enters through the inviter: "joined", or "pending" when an admin must approve. */
    private fun admit(groupID: String, inviterID: String, inviteeID: String): String = try {
        im().inviteToGroup(groupID, inviterID, inviteeID)
    } catch (e: ImError) {
        throw when (e.code) {
            ImServer.ERR_GROUP_DISMISSED -> Fail(20734, "group dismissed")
            ImServer.ERR_NOT_IN_GROUP -> Fail(20735, "the inviter is no longer a group member")
            else -> Fail(e.code, e.message.orEmpty())
        }
    }

    /**
     * Invites users: one who asks to confirm group invitations gets a pending invitation; the
     * others join at once or wait for an admin, as the group's approval setting says. Members and
     * unknown users are left out of the answer.
     */
    fun create(call: Call): Any {
        val me = call.me().userID
        val groupID = call.body.str("groupID")?.takeIf { it.isNotBlank() } ?: throw Fail(100, "groupID must be provided")
        val invitees = call.body.strings("inviteeUserIDs")?.distinct()?.filter { it != me }
        if (invitees.isNullOrEmpty()) throw Fail(100, "inviteeUserIDs must be provided")
        im().group(groupID) ?: throw Fail(20734, "group dismissed")
        if (im().memberRole(groupID, me) == null) throw Fail(20735, "not a group member")
        val direct = ArrayList<String>()
        val pooled = ArrayList<Invitation>()
        val awaitingAdmin = ArrayList<String>()
        for (userID in invitees) {
            if (im().memberRole(groupID, userID) != null || !ImServer.userExists(userID)) continue
            val confirms = (BusinessAccounts.users[userID]?.needGroupInviteVerification ?: 0) == 1
            if (confirms) {
                val open = invitations.firstOrNull { it.groupID == groupID && it.inviteeID == userID && it.status == PENDING }
                    ?.also(::settle)?.takeIf { it.status == PENDING }
                val inv = open ?: Invitation(BusinessServer.randomToken(8), groupID, me, userID, now()).also {
                    invitations.add(it)
                    notice(userID, NOTICE_INVITED, it)
                }
                pooled.add(inv)
            } else if (admit(groupID, me, userID) == "joined") {
                direct.add(userID)
            } else {
                awaitingAdmin.add(userID)
            }
        }
        if (direct.isEmpty() && pooled.isEmpty() && awaitingAdmin.isEmpty()) throw Fail(100, "no one to invite")
        return obj(
            "directInviteeIDs" to direct,
            "invitationInviteeIDs" to pooled.map { it.inviteeID },
            "invitationIDs" to pooled.map { it.id },
            "awaitingAdminApprovalInviteeIDs" to awaitingAdmin,
            "groupJoinLimitReached" to false,
        )
    }

    /** The received ("invitee") or sent ("inviter") invitations, newest first, one page. */
    fun list(call: Call): Any {
        val me = call.me().userID
        val role = call.body.str("role") ?: "invitee"
        if (role != "invitee" && role != "inviter") throw Fail(100, "role invalid")
        val status = call.body.int("status")
        val page = (call.body.int("pageNumber") ?: 1).coerceAtLeast(1)
        val size = (call.body.int("showNumber") ?: 20).coerceIn(1, 100)
        invitations.forEach(::settle)
        val mine = invitations.asReversed().filter {
            (if (role == "invitee") it.inviteeID else it.inviterID) == me && (status == null || it.status == status)
        }
        return obj("total" to mine.size, "items" to mine.drop((page - 1) * size).take(size).map(::dto))
    }

    private fun invitation(call: Call, asInvitee: Boolean): Invitation {
        val me = call.me().userID
        val id = call.body.str("invitationID") ?: throw Fail(100, "invitationID must be provided")
        val inv = invitations.firstOrNull { it.id == id && (if (asInvitee) it.inviteeID else it.inviterID) == me }
            ?: throw Fail(20731, "invitation not found")
        settle(inv)
        when (inv.status) {
            PENDING -> return inv
            EXPIRED -> throw Fail(20733, "invitation expired")
            GROUP_DISMISSED -> throw Fail(20734, "group dismissed")
            else -> throw Fail(20732, "invitation already handled")
        }
    }

    fun accept(call: Call): Any {
        val inv = invitation(call, asInvitee = true)
        val awaiting = admit(inv.groupID, inv.inviterID, inv.inviteeID) == "pending"
        handled(inv, if (awaiting) ACCEPTED_AWAITING_ADMIN else ACCEPTED, inv.inviterID)
        return obj("awaitingAdminApproval" to awaiting)
    }

    fun reject(call: Call): Any? {
        val inv = invitation(call, asInvitee = true)
        handled(inv, REJECTED, inv.inviterID)
        return null
    }

    fun revoke(call: Call): Any? {
        val inv = invitation(call, asInvitee = false)
        handled(inv, REVOKED, inv.inviteeID)
        return null
    }

    fun markViewed(call: Call): Any? {
        val me = call.me().userID
        invitations.filter { it.inviteeID == me && it.status == PENDING }.forEach { it.viewed = true }
        return null
    }
}
