// Stand-in for the IM server: groups, members and roles, join requests, kept in memory by ImServer.
package localserver

import io.openim.android.sdk.models.GetCommonGroupsResult
import io.openim.android.sdk.models.GroupApplicationInfo
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.GroupMembersInfo
import io.openim.android.sdk.models.MatchedMemberInfo
import io.openim.android.sdk.models.SearchGroupsWithMembersResult
import io.openim.android.sdk.models.SetGroupMemberInfo

const val ROLE_OWNER = 100
const val ROLE_ADMIN = 60
const val ROLE_MEMBER = 20

internal class MemberRec(val userID: String, var roleLevel: Int, val joinTime: Long, val joinSource: Int, val inviterUserID: String) {
    var nickname = ""
    var faceURL = ""
    var ex = ""
    var muteEndTime = 0L
    var cooldownExempt = false
    var lastSendTime = 0L
}

internal class GroupRec(val groupID: String, val creatorUserID: String, val createTime: Long) {
    var groupName = ""
    var notification = ""
    var introduction = ""
    var faceURL = ""
    var ex = ""
    var ownerUserID = ""
    var status = 0 // 0 normal, 2 dismissed, 3 everyone muted
    var groupType = 2
    var needVerification = 0 // 2: anyone may join directly; otherwise a request is reviewed
    var applyMemberFriend = 0
    var newMemberCooldownSeconds = 0
    var slowModeLimit = 0
    val members = LinkedHashMap<String, MemberRec>()
}

internal class GroupRequestRec(val groupID: String, val userID: String, val reqMsg: String, val joinSource: Int, val inviterUserID: String, val reqTime: Long) {
    var handleResult = 0
    var handledMsg = ""
    var handleUserID = ""
    var handledTime = 0L
}

private var nextGroupNumber = 0L

internal fun ImServer.group(groupID: String?): GroupRec =
    groups[groupID.orEmpty()] ?: throw ImError(ImServer.ERR_NOT_FOUND, "group not found: $groupID")

/** The group, live (not dismissed), with [userID] in it. */
internal fun ImServer.liveGroupOf(groupID: String?, userID: String): GroupRec {
    val g = group(groupID)
    if (g.status == 2) throw ImError(ImServer.ERR_GROUP_DISMISSED, "group dismissed")
    if (!g.members.containsKey(userID)) throw ImError(ImServer.ERR_NOT_IN_GROUP, "not in group")
    return g
}

private fun GroupRec.role(userID: String): Int = members[userID]?.roleLevel ?: 0

private fun GroupRec.requireManager(userID: String) {
    if (role(userID) < ROLE_ADMIN) throw ImError(ImServer.ERR_NO_PERMISSION, "owner or admin only")
}

internal fun ImServer.groupInfo(g: GroupRec): GroupInfo = GroupInfo().apply {
    groupID = g.groupID
    groupName = g.groupName
    notification = g.notification
    introduction = g.introduction
    faceURL = g.faceURL
    ownerUserID = g.ownerUserID
    creatorUserID = g.creatorUserID
    ex = g.ex
    createTime = g.createTime
    memberCount = g.members.size
    status = g.status
    groupType = g.groupType
    needVerification = g.needVerification
    applyMemberFriend = g.applyMemberFriend
    newMemberCooldownSeconds = g.newMemberCooldownSeconds
    slowModeLimit = g.slowModeLimit
    advancedCooldownEnabled = true // this server keeps per-member exemptions from the cooldown (setMemberInfo, checkGroupSend)
}

internal fun ImServer.memberInfo(g: GroupRec, m: MemberRec): GroupMembersInfo = GroupMembersInfo().apply {
    val u = users[m.userID]
    groupID = g.groupID
    userID = m.userID
    nickname = m.nickname.ifEmpty { u?.nickname.orEmpty() }
    faceURL = m.faceURL.ifEmpty { u?.faceURL.orEmpty() }
    ex = m.ex
    roleLevel = m.roleLevel
    joinTime = m.joinTime
    joinSource = m.joinSource
    inviterUserID = m.inviterUserID
    muteEndTime = m.muteEndTime
    newMemberCooldownExempt = m.cooldownExempt
}

private fun ImServer.userMap(userID: String): Map<String, Any?> = mapOf("userID" to userID, "nickname" to users[userID]?.nickname.orEmpty(), "faceURL" to users[userID]?.faceURL.orEmpty())

/** Posts a group notice from [opUser] into the group's conversation. */
private fun ImServer.groupNotice(g: GroupRec, opUser: String, contentType: Int, extra: Map<String, Any?> = emptyMap()) {
    val detail = LinkedHashMap<String, Any?>()
    detail["group"] = mapOf("groupID" to g.groupID, "groupName" to g.groupName, "notification" to g.notification, "ownerUserID" to g.ownerUserID)
    detail["opUser"] = userMap(opUser)
    detail.putAll(extra)
    postNotification(opUser, groupConversationID(g.groupID), 3, "", g.groupID, contentType, detail)
}

private fun ImServer.pushGroupChanged(g: GroupRec) {
    val info = groupInfo(g)
    g.members.keys.forEach { u -> push(u) { it.groupListener?.onGroupInfoChanged(info) } }
}

private fun ImServer.addMember(g: GroupRec, userID: String, role: Int, joinSource: Int, inviter: String) {
    g.members[userID] = MemberRec(userID, role, now(), joinSource, inviter)
    conversations[groupConversationID(g.groupID)]?.let { state(userID, it.id).maxSeq = 0L }
    val mi = memberInfo(g, g.members.getValue(userID))
    val gi = groupInfo(g)
    push(userID) { it.groupListener?.onJoinedGroupAdded(gi) }
    g.members.keys.forEach { u -> push(u) { it.groupListener?.onGroupMemberAdded(mi) } }
}

private fun ImServer.removeMember(g: GroupRec, userID: String) {
    val m = g.members[userID] ?: return
    val mi = memberInfo(g, m)
    val audience = g.members.keys.toList()
    g.members.remove(userID)
    conversations[groupConversationID(g.groupID)]?.let { state(userID, it.id).maxSeq = it.maxSeq }
    val gi = groupInfo(g)
    audience.forEach { u -> push(u) { it.groupListener?.onGroupMemberDeleted(mi) } }
    push(userID) { it.groupListener?.onJoinedGroupDeleted(gi) }
    conversationTouched(userID, groupConversationID(g.groupID))
}

fun ImServer.createGroup(me: String, memberIDs: List<String>?, adminIDs: List<String>?, info: GroupInfo?, ownerID: String?): GroupInfo = tx {
    val owner = ownerID?.takeIf { it.isNotEmpty() } ?: me
    user(owner)
    val id = (System.currentTimeMillis() / 1000 * 1000 + (nextGroupNumber++ % 1000)).toString()
    val g = GroupRec(id, me, now())
    info?.let { i ->
        g.groupName = i.groupName.orEmpty()
        g.notification = i.notification.orEmpty()
        g.introduction = i.introduction.orEmpty()
        g.faceURL = i.faceURL.orEmpty()
        g.ex = i.ex.orEmpty()
        i.groupType?.let { g.groupType = it }
        i.needVerification?.let { g.needVerification = it }
        i.applyMemberFriend?.let { g.applyMemberFriend = it }
        i.newMemberCooldownSeconds?.let { g.newMemberCooldownSeconds = it }
        i.slowModeLimit?.let { g.slowModeLimit = it }
    }
    g.ownerUserID = owner
    groups[id] = g
    addMember(g, owner, ROLE_OWNER, 2, me)
    val admins = adminIDs.orEmpty().toSet()
    (adminIDs.orEmpty() + memberIDs.orEmpty()).distinct().filter { it != owner && users.containsKey(it) }.forEach {
        addMember(g, it, if (it in admins) ROLE_ADMIN else ROLE_MEMBER, 2, me)
    }
    groupNotice(g, me, 1501, mapOf("memberList" to g.members.keys.map { userMap(it) }))
    groupInfo(g)
}

/** Puts users into a group on an inviter's behalf (the business server's accepted invitations). */
fun ImServer.addGroupMembers(groupID: String, userIDs: List<String>, inviterID: String) {
    tx {
        val g = group(groupID)
        if (g.status == 2) throw ImError(ImServer.ERR_GROUP_DISMISSED, "group dismissed")
        val added = userIDs.distinct().filter { users.containsKey(it) && !g.members.containsKey(it) }
        added.forEach { addMember(g, it, ROLE_MEMBER, 2, inviterID) }
        if (added.isNotEmpty()) groupNotice(g, inviterID, 1509, mapOf("invitedUserList" to added.map { userMap(it) }))
    }
}

/**
 * A member invites users. They join at once, unless the group has everyone approved (1) and the
 * inviter is no manager: then each invitation waits as a join request carrying the inviter.
 */
fun ImServer.inviteToGroup(me: String, groupID: String?, userIDs: List<String>?, reason: String?) {
    tx {
        val g = liveGroupOf(groupID, me)
        val invitees = userIDs.orEmpty().distinct().filter { users.containsKey(it) && !g.members.containsKey(it) }
        if (invitees.isEmpty()) throw ImError(ImServer.ERR_ARGS, "no one to invite")
        if (g.needVerification != 1 || g.role(me) >= ROLE_ADMIN) {
            addGroupMembers(g.groupID, invitees, me)
            return@tx
        }
        for (u in invitees) {
            groupRequests.removeAll { it.groupID == g.groupID && it.userID == u && it.handleResult == 0 }
            val rec = GroupRequestRec(g.groupID, u, reason.orEmpty(), 2, me, now())
            groupRequests.add(rec)
            val info = applicationInfo(rec)
            (managers(g) + u).distinct().forEach { m -> push(m) { it.groupListener?.onGroupApplicationAdded(info) } }
        }
    }
}

fun ImServer.groupsInfo(me: String, groupIDs: List<String>?): List<GroupInfo> = tx {
    groupIDs.orEmpty().mapNotNull { groups[it] }.map { groupInfo(it) }
}

fun ImServer.joinedGroups(me: String): List<GroupInfo> = tx {
    groups.values.filter { it.members.containsKey(me) && it.status != 2 }.map { groupInfo(it) }
}

fun ImServer.isInGroup(me: String, groupID: String?): Boolean = tx {
    groups[groupID.orEmpty()]?.let { it.status != 2 && it.members.containsKey(me) } == true
}

/** Applies the fields [info] sets; owner or admin only. */
fun ImServer.setGroupInfo(me: String, info: GroupInfo) {
    tx {
        val g = liveGroupOf(info.groupID, me)
        g.requireManager(me)
        val cooldownBefore = g.newMemberCooldownSeconds
        val notificationBefore = g.notification
        info.groupName?.let { g.groupName = it }
        info.notification?.let { g.notification = it }
        info.introduction?.let { g.introduction = it }
        info.faceURL?.let { g.faceURL = it }
        info.ex?.let { g.ex = it }
        info.needVerification?.let { g.needVerification = it }
        info.applyMemberFriend?.let { g.applyMemberFriend = it }
        info.newMemberCooldownSeconds?.let { g.newMemberCooldownSeconds = it }
        info.slowModeLimit?.let { g.slowModeLimit = it }
        pushGroupChanged(g)
        when {
            g.notification != notificationBefore -> groupNotice(g, me, 1519)
            g.newMemberCooldownSeconds != cooldownBefore -> groupNotice(g, me, 1502,
                mapOf("cooldownChange" to mapOf("before" to cooldownBefore, "after" to g.newMemberCooldownSeconds)))
            else -> groupNotice(g, me, 1502)
        }
    }
}

/** Members in join order; filter 0 all, 1 owner, 2 admins, 3 ordinary members. */
fun ImServer.groupMembers(me: String, groupID: String?, filter: Int, offset: Int, count: Int): List<GroupMembersInfo> = tx {
    val g = group(groupID)
    if (!g.members.containsKey(me)) throw ImError(ImServer.ERR_NOT_IN_GROUP, "not in group")
    g.members.values.filter {
        when (filter) {
            1 -> it.roleLevel == ROLE_OWNER
            2 -> it.roleLevel == ROLE_ADMIN
            3 -> it.roleLevel == ROLE_MEMBER
            else -> true
        }
    }.drop(offset.coerceAtLeast(0)).take(if (count <= 0) Int.MAX_VALUE else count).map { memberInfo(g, it) }
}

fun ImServer.groupMembersInfo(me: String, groupID: String?, userIDs: List<String>?): List<GroupMembersInfo> = tx {
    val g = group(groupID)
    userIDs.orEmpty().mapNotNull { g.members[it] }.map { memberInfo(g, it) }
}

fun ImServer.kickMembers(me: String, groupID: String?, userIDs: List<String>?, reason: String?) {
    tx {
        val g = liveGroupOf(groupID, me)
        g.requireManager(me)
        val targets = userIDs.orEmpty().filter { g.members.containsKey(it) }
        if (targets.isEmpty()) throw ImError(ImServer.ERR_NOT_IN_GROUP, "not in group")
        for (t in targets) if (t == me || g.role(t) >= g.role(me)) throw ImError(ImServer.ERR_NO_PERMISSION, "cannot remove $t")
        groupNotice(g, me, 1508, mapOf("kickedUserList" to targets.map { userMap(it) }, "reason" to reason.orEmpty()))
        targets.forEach { removeMember(g, it) }
    }
}

fun ImServer.muteMember(me: String, groupID: String?, userID: String, seconds: Long) {
    tx {
        val g = liveGroupOf(groupID, me)
        g.requireManager(me)
        val m = g.members[userID] ?: throw ImError(ImServer.ERR_NOT_IN_GROUP, "not in group")
        if (g.role(userID) >= g.role(me)) throw ImError(ImServer.ERR_NO_PERMISSION, "cannot mute $userID")
        m.muteEndTime = if (seconds > 0) now() + seconds * 1000 else 0L
        val mi = memberInfo(g, m)
        g.members.keys.forEach { u -> push(u) { it.groupListener?.onGroupMemberInfoChanged(mi) } }
        groupNotice(g, me, if (seconds > 0) 1512 else 1513, mapOf("mutedUser" to userMap(userID), "mutedSeconds" to seconds))
    }
}

fun ImServer.muteGroup(me: String, groupID: String?, mute: Boolean) {
    tx {
        val g = liveGroupOf(groupID, me)
        g.requireManager(me)
        g.status = if (mute) 3 else 0
        pushGroupChanged(g)
        groupNotice(g, me, if (mute) 1514 else 1515)
    }
}

fun ImServer.transferOwner(me: String, groupID: String?, newOwner: String) {
    tx {
        val g = liveGroupOf(groupID, me)
        if (g.role(me) != ROLE_OWNER) throw ImError(ImServer.ERR_NO_PERMISSION, "owner only")
        val target = g.members[newOwner] ?: throw ImError(ImServer.ERR_NOT_IN_GROUP, "not in group")
        if (newOwner == me) throw ImError(ImServer.ERR_ARGS, "already the owner")
        g.members.getValue(me).roleLevel = ROLE_MEMBER
        target.roleLevel = ROLE_OWNER
        g.ownerUserID = newOwner
        for (u in listOf(me, newOwner)) {
            val mi = memberInfo(g, g.members.getValue(u))
            g.members.keys.forEach { m -> push(m) { it.groupListener?.onGroupMemberInfoChanged(mi) } }
        }
        pushGroupChanged(g)
        groupNotice(g, me, 1507, mapOf("newGroupOwner" to userMap(newOwner)))
    }
}

/** Sets a member's nickname (self or a manager), role (owner only) or cooldown exemption (manager). */
fun ImServer.setMemberInfo(me: String, req: SetGroupMemberInfo) {
    tx {
        val g = liveGroupOf(req.groupID, me)
        val target = req.userID ?: me
        val m = g.members[target] ?: throw ImError(ImServer.ERR_NOT_IN_GROUP, "not in group")
        if (target != me || req.roleLevel != null || req.newMemberCooldownExempt != null) g.requireManager(me)
        req.roleLevel?.let { role ->
            if (g.role(me) != ROLE_OWNER || target == me || role !in listOf(ROLE_ADMIN, ROLE_MEMBER)) {
                throw ImError(ImServer.ERR_NO_PERMISSION, "owner only")
            }
            m.roleLevel = role
        }
        req.nickname?.let { m.nickname = it }
        req.faceURL?.let { m.faceURL = it }
        req.ex?.let { m.ex = it }
        req.newMemberCooldownExempt?.let { m.cooldownExempt = it }
        val mi = memberInfo(g, m)
        g.members.keys.forEach { u -> push(u) { it.groupListener?.onGroupMemberInfoChanged(mi) } }
    }
}

private fun ImServer.applicationInfo(r: GroupRequestRec): GroupApplicationInfo {
    val g = groups[r.groupID]
    val u = users[r.userID]
    return GroupApplicationInfo().apply {
        groupID = r.groupID
        groupName = g?.groupName
        groupFaceURL = g?.faceURL
        ownerUserID = g?.ownerUserID
        creatorUserID = g?.creatorUserID
        introduction = g?.introduction
        notification = g?.notification
        memberCount = g?.members?.size ?: 0
        status = g?.status ?: 0
        groupType = g?.groupType ?: 0
        createTime = g?.createTime ?: 0L
        userID = r.userID
        nickname = u?.nickname
        userFaceURL = u?.faceURL
        gender = u?.gender ?: 0
        handleResult = r.handleResult
        reqMsg = r.reqMsg
        handledMsg = r.handledMsg
        reqTime = r.reqTime
        handleUserID = r.handleUserID
        handledTime = r.handledTime
        joinSource = r.joinSource
        inviterUserID = r.inviterUserID
    }
}

private fun ImServer.managers(g: GroupRec): List<String> = g.members.values.filter { it.roleLevel >= ROLE_ADMIN }.map { it.userID }

fun ImServer.joinGroup(me: String, groupID: String?, reason: String?, joinSource: Int) {
    tx {
        val g = group(groupID)
        if (g.status == 2) throw ImError(ImServer.ERR_GROUP_DISMISSED, "group dismissed")
        if (g.members.containsKey(me)) throw ImError(ImServer.ERR_ARGS, "already in group")
        if (g.needVerification == 2) {
            addMember(g, me, ROLE_MEMBER, joinSource, "")
            postNotification(me, groupConversationID(g.groupID), 3, "", g.groupID, 1510,
                mapOf("group" to mapOf("groupID" to g.groupID, "groupName" to g.groupName), "entrantUser" to userMap(me)))
            return@tx
        }
        groupRequests.removeAll { it.groupID == g.groupID && it.userID == me && it.handleResult == 0 }
        val rec = GroupRequestRec(g.groupID, me, reason.orEmpty(), joinSource, "", now())
        groupRequests.add(rec)
        val info = applicationInfo(rec)
        (managers(g) + me).distinct().forEach { u -> push(u) { it.groupListener?.onGroupApplicationAdded(info) } }
    }
}

fun ImServer.handleGroupApplication(me: String, groupID: String?, fromUserID: String, accept: Boolean, handleMsg: String?) {
    tx {
        val g = liveGroupOf(groupID, me)
        g.requireManager(me)
        val rec = groupRequests.firstOrNull { it.groupID == g.groupID && it.userID == fromUserID && it.handleResult == 0 }
            ?: throw ImError(ImServer.ERR_NOT_FOUND, "no pending request")
        rec.handleResult = if (accept) 1 else -1
        rec.handledMsg = handleMsg.orEmpty()
        rec.handleUserID = me
        rec.handledTime = now()
        val audience = (managers(g) + fromUserID).distinct()
        if (accept && !g.members.containsKey(fromUserID)) {
            addMember(g, fromUserID, ROLE_MEMBER, rec.joinSource, me)
            postNotification(fromUserID, groupConversationID(g.groupID), 3, "", g.groupID, 1510,
                mapOf("group" to mapOf("groupID" to g.groupID, "groupName" to g.groupName), "entrantUser" to userMap(fromUserID), "opUser" to userMap(me)))
        }
        val info = applicationInfo(rec)
        audience.forEach { u ->
            push(u) {
                if (accept) it.groupListener?.onGroupApplicationAccepted(info) else it.groupListener?.onGroupApplicationRejected(info)
            }
        }
    }
}

/** Requests to join the groups [me] manages, newest first, limited to [groupIDs] when given. */
fun ImServer.groupApplicationsForManager(me: String, groupIDs: List<String>?): List<GroupApplicationInfo> = tx {
    val filter = groupIDs.orEmpty().toSet()
    groupRequests.filter { r ->
        val g = groups[r.groupID]
        g != null && g.role(me) >= ROLE_ADMIN && (filter.isEmpty() || r.groupID in filter)
    }.sortedByDescending { it.reqTime }.map { applicationInfo(it) }
}

fun ImServer.quitGroup(me: String, groupID: String?) {
    tx {
        val g = liveGroupOf(groupID, me)
        if (g.role(me) == ROLE_OWNER && g.members.size > 1) throw ImError(ImServer.ERR_NO_PERMISSION, "the owner must transfer the group first")
        groupNotice(g, me, 1504, mapOf("quitUser" to userMap(me)))
        removeMember(g, me)
    }
}

fun ImServer.dismissGroup(me: String, groupID: String?) {
    tx {
        val g = liveGroupOf(groupID, me)
        if (g.role(me) != ROLE_OWNER) throw ImError(ImServer.ERR_NO_PERMISSION, "owner only")
        groupNotice(g, me, 1511)
        g.status = 2
        val info = groupInfo(g)
        g.members.keys.forEach { u ->
            push(u) { it.groupListener?.onGroupDismissed(info) }
            conversationTouched(u, groupConversationID(g.groupID))
        }
    }
}

private fun matches(text: String?, words: List<String>): Boolean = words.any { text.orEmpty().contains(it, ignoreCase = true) }

/** Joined groups whose id or name holds one of the keywords, as the flags say. */
fun ImServer.searchGroups(me: String, keywords: List<String>?, byID: Boolean, byName: Boolean): List<GroupInfo> = tx {
    val words = keywords.orEmpty().filter { it.isNotBlank() }
    groups.values.filter { g ->
        g.status != 2 && g.members.containsKey(me) && ((byID && matches(g.groupID, words)) || (byName && matches(g.groupName, words)))
    }.map { groupInfo(it) }
}

/** As searchGroups, also matching members by nickname or by [me]'s friend remark for them. */
fun ImServer.searchGroupsWithMembers(me: String, keywords: List<String>?, byID: Boolean, byName: Boolean, byMember: Boolean): List<SearchGroupsWithMembersResult> = tx {
    val words = keywords.orEmpty().filter { it.isNotBlank() }
    groups.values.filter { it.status != 2 && it.members.containsKey(me) }.mapNotNull { g ->
        val matched = if (!byMember) emptyList() else g.members.values.mapNotNull { m ->
            val mi = memberInfo(g, m)
            val remark = friends[me]?.get(m.userID)?.remark.orEmpty()
            val byNick = matches(mi.nickname, words)
            val byRemark = remark.isNotEmpty() && matches(remark, words)
            if (!byNick && !byRemark) null else MatchedMemberInfo().apply {
                member = mi
                matchReason = if (byNick && byRemark) 3 else if (byNick) 1 else 2
                displayName = remark.ifEmpty { mi.nickname }
                friendRemark = remark
            }
        }
        val groupMatch = (byID && matches(g.groupID, words)) || (byName && matches(g.groupName, words))
        if (!groupMatch && matched.isEmpty()) null else SearchGroupsWithMembersResult().apply {
            groupInfo = groupInfo(g)
            matchedMemberDetails = matched
        }
    }
}

/** Live groups both users are in; [page] counts from 1. */
fun ImServer.commonGroups(me: String, other: String, page: Int, pageSize: Int): GetCommonGroupsResult = tx {
    val common = groups.values.filter { it.status != 2 && it.members.containsKey(me) && it.members.containsKey(other) }
    val size = if (pageSize <= 0) common.size.coerceAtLeast(1) else pageSize
    GetCommonGroupsResult().apply {
        total = common.size
        groups = common.drop((page.coerceAtLeast(1) - 1) * size).take(size).map { groupInfo(it) }
    }
}

/** Whether [me] may send into the group now; the error says why not. */
internal fun ImServer.checkGroupSend(me: String, g: GroupRec) {
    if (g.status == 2) throw ImError(ImServer.ERR_GROUP_DISMISSED, "group dismissed")
    val m = g.members[me] ?: throw ImError(ImServer.ERR_NOT_IN_GROUP, "not in group")
    if (m.roleLevel >= ROLE_ADMIN) return
    if (g.status == 3) throw ImError(ImServer.ERR_MUTED, "group muted")
    if (m.muteEndTime > now()) throw ImError(ImServer.ERR_MUTED, "member muted")
    val t = now()
    if (g.newMemberCooldownSeconds > 0 && !m.cooldownExempt) {
        val waitMs = m.joinTime + g.newMemberCooldownSeconds * 1000L - t
        if (waitMs > 0) throw rateLimited((waitMs + 999) / 1000)
    }
    if (g.slowModeLimit > 0 && m.lastSendTime > 0) {
        val waitMs = m.lastSendTime + g.slowModeLimit * 1000L - t
        if (waitMs > 0) throw rateLimited((waitMs + 999) / 1000)
    }
}

internal fun rateLimited(seconds: Long): ImError =
    ImError(1421, "message rate limited", "{\"retryAfterKnown\":true,\"retryAfterSeconds\":$seconds}")
