// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.manager

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.answer
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnGroupListener
import io.openim.android.sdk.models.DepartedMemberCleanupAcceptance
import io.openim.android.sdk.models.DepartedMemberCleanupCapability
import io.openim.android.sdk.models.DepartedMemberCleanupRequest
import io.openim.android.sdk.models.GetCommonGroupsResult
import io.openim.android.sdk.models.GetGroupApplicationListAsRecipientReq
import io.openim.android.sdk.models.GroupApplicationInfo
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.GroupMembersInfo
import io.openim.android.sdk.models.GroupSearchParam
import io.openim.android.sdk.models.KickPurgeRequest
import io.openim.android.sdk.models.KickPurgeResult
import io.openim.android.sdk.models.SearchGroupsWithMembersResult
import io.openim.android.sdk.models.SetGroupMemberInfo
import localserver.ImServer
import localserver.commonGroups
import localserver.createGroup
import localserver.departedCleanupCapability
import localserver.dismissGroup
import localserver.groupApplicationsForManager
import localserver.groupMembers
import localserver.groupMembersInfo
import localserver.groupsInfo
import localserver.handleGroupApplication
import localserver.inviteToGroup
import localserver.isInGroup
import localserver.joinGroup
import localserver.joinedGroups
import localserver.kickMembers
import localserver.muteGroup
import localserver.muteMember
import localserver.purgeDepartedMember
import localserver.queryKickPurge
import localserver.quitGroup
import localserver.searchGroups
import localserver.searchGroupsWithMembers
import localserver.setGroupInfo
import localserver.setMemberInfo
import localserver.submitKickPurge
import localserver.transferOwner

/**
 * Each method that takes a callback runs its local server call on the calling thread, through
 * answer, and has invoked the callback by the time it returns. The OpenIM SDK differs: its calls
 * return at once and answer later through its native core.
 */
class GroupManager internal constructor(private val client: OpenIMClient) {
    fun setOnGroupListener(listener: OnGroupListener?) {
        client.session.groupListener = listener
    }

    fun createGroup(memberUserIDs: List<String>?, adminUserIDs: List<String>?, groupInfo: GroupInfo?, ownerUserID: String?, callback: OnBase<GroupInfo>?) =
        answer(callback) { ImServer.createGroup(client.me(), memberUserIDs, adminUserIDs, groupInfo, ownerUserID) }

    /** Invites users into a group. */
    fun inviteUserToGroup(callback: OnBase<String>?, groupID: String?, reason: String?, userIDs: List<String>?) = answer(callback) {
        ImServer.inviteToGroup(client.me(), groupID, userIDs, reason)
        ""
    }

    fun getGroupsInfo(callback: OnBase<List<GroupInfo>>?, groupIDs: List<String>?) = answer(callback) { ImServer.groupsInfo(client.me(), groupIDs) }

    fun getJoinedGroupList(callback: OnBase<List<GroupInfo>>?) = answer(callback) { ImServer.joinedGroups(client.me()) }

    fun isJoinGroup(groupID: String?, callback: OnBase<Boolean>?) = answer(callback) { ImServer.isInGroup(client.me(), groupID) }

    fun isJoinedGroup(callback: OnBase<Boolean>?, groupID: String?) = answer(callback) { ImServer.isInGroup(client.me(), groupID) }

    fun setGroupInfo(groupInfo: GroupInfo, callback: OnBase<String>?) = answer(callback) {
        ImServer.setGroupInfo(client.me(), groupInfo)
        ""
    }

    /** [filter]: 0 everyone, 1 the owner, 2 admins, 3 ordinary members. */
    fun getGroupMemberList(callback: OnBase<List<GroupMembersInfo>>?, groupID: String?, filter: Int, offset: Int, count: Int) =
        answer(callback) { ImServer.groupMembers(client.me(), groupID, filter, offset, count) }

    fun getGroupMembersInfo(callback: OnBase<List<GroupMembersInfo>>?, groupID: String?, userIDs: List<String>?) =
        answer(callback) { ImServer.groupMembersInfo(client.me(), groupID, userIDs) }

    fun setGroupMemberInfo(info: SetGroupMemberInfo, callback: OnBase<String>?) = answer(callback) {
        ImServer.setMemberInfo(client.me(), info)
        ""
    }

    fun kickGroupMember(callback: OnBase<String>?, groupID: String?, userIDs: List<String>?, reason: String?) = answer(callback) {
        ImServer.kickMembers(client.me(), groupID, userIDs, reason)
        ""
    }

    fun changeGroupMemberMute(callback: OnBase<String>?, groupID: String?, userID: String, seconds: Long) = answer(callback) {
        ImServer.muteMember(client.me(), groupID, userID, seconds)
        ""
    }

    fun changeGroupMute(callback: OnBase<String>?, groupID: String?, mute: Boolean) = answer(callback) {
        ImServer.muteGroup(client.me(), groupID, mute)
        ""
    }

    fun transferGroupOwner(callback: OnBase<String>?, groupID: String?, newOwnerUserID: String) = answer(callback) {
        ImServer.transferOwner(client.me(), groupID, newOwnerUserID)
        ""
    }

    fun joinGroup(callback: OnBase<String>?, groupID: String?, reqMsg: String?, joinSource: Int) = answer(callback) {
        ImServer.joinGroup(client.me(), groupID, reqMsg, joinSource)
        ""
    }

    fun acceptGroupApplication(callback: OnBase<String>?, groupID: String?, fromUserID: String, handleMsg: String?) = answer(callback) {
        ImServer.handleGroupApplication(client.me(), groupID, fromUserID, true, handleMsg)
        ""
    }

    fun refuseGroupApplication(callback: OnBase<String>?, groupID: String?, fromUserID: String, handleMsg: String?) = answer(callback) {
        ImServer.handleGroupApplication(client.me(), groupID, fromUserID, false, handleMsg)
        ""
    }

    /** Requests to join the groups the signed-in user manages. */
    fun getRecvGroupApplicationList(callback: OnBase<List<GroupApplicationInfo>>?) =
        answer(callback) { ImServer.groupApplicationsForManager(client.me(), null) }

    fun getRecvGroupApplicationList(callback: OnBase<List<GroupApplicationInfo>>?, req: GetGroupApplicationListAsRecipientReq?) =
        answer(callback) { ImServer.groupApplicationsForManager(client.me(), req?.groupIDs) }

    fun getGroupApplicationListAsRecipient(callback: OnBase<List<GroupApplicationInfo>>?) =
        answer(callback) { ImServer.groupApplicationsForManager(client.me(), null) }

    fun getGroupApplicationListAsRecipient(callback: OnBase<List<GroupApplicationInfo>>?, req: GetGroupApplicationListAsRecipientReq?) =
        answer(callback) { ImServer.groupApplicationsForManager(client.me(), req?.groupIDs) }

    fun quitGroup(callback: OnBase<String>?, groupID: String?) = answer(callback) {
        ImServer.quitGroup(client.me(), groupID)
        ""
    }

    fun dismissGroup(callback: OnBase<String>?, groupID: String?) = answer(callback) {
        ImServer.dismissGroup(client.me(), groupID)
        ""
    }

    fun searchGroups(callback: OnBase<List<GroupInfo>>?, keywords: List<String>?, searchGroupID: Boolean, searchGroupName: Boolean) =
        answer(callback) { ImServer.searchGroups(client.me(), keywords, searchGroupID, searchGroupName) }

    fun searchGroupsWithMembers(
        callback: OnBase<List<SearchGroupsWithMembersResult>>?, keywords: List<String>?,
        searchGroupID: Boolean, searchGroupName: Boolean, searchMember: Boolean,
    ) = answer(callback) { ImServer.searchGroupsWithMembers(client.me(), keywords, searchGroupID, searchGroupName, searchMember) }

    fun searchGroupsWithMembers(callback: OnBase<List<SearchGroupsWithMembersResult>>?, param: GroupSearchParam) =
        searchGroupsWithMembers(callback, param.keywordList, param.isSearchGroupID, param.isSearchGroupName, param.isSearchMember)

    /** Groups shared with [userID]; [page] counts from 1. */
    fun getCommonGroups(callback: OnBase<GetCommonGroupsResult>?, userID: String, page: Int, pageSize: Int) =
        answer(callback) { ImServer.commonGroups(client.me(), userID, page, pageSize) }

    fun submitKickPurge(callback: OnBase<KickPurgeResult>?, req: KickPurgeRequest) =
        answer(callback) { ImServer.submitKickPurge(client.me(), req.groupID, req.targetUserID, req.requestID) }

    fun queryKickPurgeStatus(callback: OnBase<KickPurgeResult>?, requestID: String?) =
        answer(callback) { ImServer.queryKickPurge(client.me(), requestID) }

    fun getDepartedMemberCleanupCapability(callback: OnBase<DepartedMemberCleanupCapability>?, groupID: String?) =
        answer(callback) { ImServer.departedCleanupCapability(client.me(), groupID) }

    fun purgeDepartedMemberMessages(callback: OnBase<DepartedMemberCleanupAcceptance>?, req: DepartedMemberCleanupRequest) =
        answer(callback) { ImServer.purgeDepartedMember(client.me(), req.groupID, req.targetUserID, req.requestID) }
}
