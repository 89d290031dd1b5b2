package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.MyGroupListCacheEntity
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.core.entity.kotlin.GroupMemberFriendPermission
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Group IDs are Long in some methods and String in others, so convert them before passing them
 * between calls.
 */
interface IGroupListRepository {
    fun getMyGroupList(forceRefresh: Boolean = false): Flow<List<MyGroupListCacheEntity>>

    fun observeMyGroupList(): Flow<List<MyGroupListCacheEntity>>

    suspend fun refresh(): Result<Unit>

    fun observeGroupCount(): Flow<Int>

    /**
     * As a StateFlow it always holds a current map that can be read without collecting.
     */
    fun observeGroupApplicationCounts(): StateFlow<Map<String, Int>>

    suspend fun refreshGroupApplicationCounts(): Result<Unit>

    suspend fun addGroup(group: Group): Result<Unit>

    suspend fun removeGroup(groupId: Long): Result<Unit>

    /**
     * A successful Result may still carry null.
     */
    suspend fun getGroup(groupId: Long): Result<Group?>

    /**
     * memberUserIDs has no default and follows defaulted parameters, so callers who skip those
     * must pass it by name.
     */
    suspend fun createGroup(
        groupName: String,
        introduction: String = "",
        faceURL: String = "",
        memberUserIDs: List<String>,
    ): Result<Group>

    /**
     * reason and joinSource have defaults, with joinSource set to 2.
     */
    suspend fun joinGroup(
        groupID: String,
        reason: String = "",
        joinSource: Int = 2,
    ): Result<Unit>

    suspend fun isJoinedGroup(groupId: String): Result<Boolean>

    /**
     * The Boolean inside the Result is nullable, so a success can carry no answer; treat null as
     * separate from false.
     */
    suspend fun confirmNotJoinedGroup(
        groupId: String,
        graceMillis: Long,
    ): Result<Boolean?>

    /**
     * timeoutMillis defaults to 10_000, which is 10 seconds.
     */
    suspend fun awaitJoinedGroup(
        groupId: String,
        timeoutMillis: Long = 10_000L,
    ): Result<Boolean>

    suspend fun quitGroup(groupId: Long): Result<Unit>

    suspend fun dismissGroup(groupId: Long): Result<Unit>

    suspend fun getGroupCount(): Int

    fun observeGroupInvalidation(groupId: String): Flow<GroupExitReason?>

    fun observeFriendPermissionChanges(groupId: Long): Flow<Unit>

    fun observeGroupSettingsChanges(groupId: Long): Flow<Unit>

    suspend fun updateGroup(group: Group): Result<Unit>

    suspend fun updateGroupName(
        groupId: Long,
        groupName: String,
    ): Result<Unit>

    suspend fun updateGroupAvatar(
        groupId: Long,
        faceURL: String,
    ): Result<Unit>

    suspend fun updateGroupNotification(
        groupId: Long,
        notification: String,
    ): Result<Unit>

    suspend fun updateGroupCanAddFriend(
        groupId: Long,
        permission: GroupMemberFriendPermission,
    ): Result<Unit>

    suspend fun updateGroupJoinType(
        groupId: Long,
        needVerification: Int,
    ): Result<Unit>

    suspend fun muteAllGroupMembers(
        groupId: Long,
        isMute: Boolean,
    ): Result<Unit>

    /**
     * The mute duration is in seconds, not milliseconds.
     */
    suspend fun muteGroupMember(
        groupId: Long,
        userID: String,
        mutedSeconds: Long,
    ): Result<Unit>

    suspend fun kickGroupMember(
        groupId: Long,
        userID: String,
    ): Result<Unit>

    suspend fun setGroupMemberRole(
        groupId: Long,
        userID: String,
        roleLevel: Int,
    ): Result<Unit>

    suspend fun transferGroupOwner(
        groupId: Long,
        newOwnerUserID: String,
    ): Result<Unit>

    suspend fun getGroupMembers(groupId: Long): Result<List<GroupMember>>

    /**
     * page defaults to 1 and pageSize to 20, and the Int in the pair is returned alongside the
     * page's items.
     */
    suspend fun getCommonGroups(
        targetUserID: String,
        page: Int = 1,
        pageSize: Int = 20,
    ): Result<Pair<List<Map<String, Any>>, Int>>

    suspend fun getGroupDetail(groupId: Long): Result<Map<String, Any>?>

    suspend fun getFriendPermissionContext(
        groupId: Long,
        targetUserId: Long,
    ): Result<GroupFriendPermissionContext>

    suspend fun updateGroupSlowMode(
        groupId: Long,
        limit: Int,
    ): Result<Unit>

    suspend fun updateNewMemberCooldown(
        groupId: Long,
        seconds: Int,
    ): Result<Unit>

    suspend fun setNewMemberCooldownExempt(
        groupId: Long,
        userID: String,
        exempt: Boolean,
    ): Result<Unit>

    /**
     * A successful Result may still carry null.
     */
    suspend fun getGroupMetadata(groupId: Long): Result<GroupEntity?>

    suspend fun getGroupNotification(groupId: Long): Result<String?>

    suspend fun updateGroupMemberNickname(
        groupId: Long,
        nickname: String,
    ): Result<Unit>

    suspend fun getGroupMemberNickname(groupId: Long): Result<String?>

    /**
     * Returns Long IDs, although the userIDs passed in are Strings, and each name may be null.
     */
    suspend fun getGroupMemberNames(
        groupId: Long,
        userIDs: List<String>,
    ): Result<List<Pair<Long, String?>>>

    suspend fun searchGroups(keyword: String): Result<List<Map<String, Any>>>

    suspend fun searchGroupsWithMembers(keyword: String): Result<List<GroupMemberSearchData>>

    suspend fun acceptGroupApplication(
        groupId: String,
        fromUserID: String,
        handleMsg: String,
    ): Result<Unit>

    suspend fun refuseGroupApplication(
        groupId: String,
        fromUserID: String,
        handleMsg: String,
    ): Result<Unit>

    /**
     * Passing null for groupId picks this overload; the no-argument overload returns DTOs instead
     * of maps.
     */
    suspend fun getGroupApplicationList(groupId: Long?): Result<List<Map<String, Any>>>

    suspend fun getGroupApplicationList(): Result<List<GroupApplicationDto>>

    suspend fun onLogout()
}
