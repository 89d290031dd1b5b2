/*
 * Builds the friend-request permission context for a target user in a group by fetching the
 * group's details and then both users' memberships through awaitOpenIM. Whenever the session,
 * login, group or status checks fail, it returns the bare context. The membership session is
 * captured once and passed to checkMembershipSession after each await.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.GroupFriendPermissionContext
import com.meldatra.openim.bridge.awaitOpenIM
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

suspend fun IMGroupListRepository.friendPermissionContextRequest(
    groupId: Long,
    targetUserId: Long,
): GroupFriendPermissionContext {
    // Both IDs must be positive; zero or a negative value throws IllegalArgumentException before
    // any SDK call.
    require(groupId > 0L && targetUserId > 0L)
    val empty = GroupFriendPermissionContext(groupId, targetUserId)
    val session = membershipSession()
    if (session.userId.isBlank() || !VChatCore.openIMClientManager.loginReady.value) return empty
    val groups = awaitOpenIM(GroupDetailLookup(groupId))
    checkMembershipSession(session)
    val group = groups.firstOrNull { it.groupID == groupId.toString() } ?: return empty
    val status = group.status ?: return empty
    // Status 2 returns the bare context, as a missing group or a null status does.
    if (status == 2) return empty
    val members = awaitOpenIM(GroupMembersLookup(groupId, listOf(session.userId, targetUserId.toString())))
    currentCoroutineContext().ensureActive()
    checkMembershipSession(session)
    // Login readiness is checked again because it can change while the member lookup is suspended.
    if (!VChatCore.openIMClientManager.loginReady.value) return empty
    // Only the OpenIM role levels that have an app role are mapped
    fun role(id: String) = members.firstOrNull { it.userID == id && it.groupID == groupId.toString() }
        ?.roleLevel?.takeIf { it == 1 || it == 2 || it == 3 || it == 20 || it == 60 || it == 100 }
        ?.let(::mapOpenIMRole)
    return GroupFriendPermissionContext(groupId, targetUserId, true, group.applyMemberFriend, role(session.userId), role(targetUserId.toString()))
}
