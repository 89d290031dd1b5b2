/*
 * Contract for the user's groups, backed by MyGroupListCacheEntity rows: flows observe the list,
 * the count, application counts and per-group change signals, and suspend methods create, join,
 * quit or dismiss groups, edit settings and members, search, and handle join applications. Group
 * IDs are Long in most calls but String in joining, membership checks, application handling and
 * the invalidation observer, so callers convert between the two.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.MyGroupListCacheEntity
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.entity.kotlin.GroupMemberFriendPermission
import com.meldatra.core.entity.kotlin.GroupMemberFriendPermissionContext
import com.meldatra.core.entity.kotlin.GroupSearchWithMembersResult
import com.meldatra.core.entity.kotlin.GroupSimpleInfo
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import io.openim.android.sdk.models.GroupApplicationInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface IGroupListRepository {
    fun getMyGroupList(forceRefresh: Boolean = false): Flow<List<MyGroupListCacheEntity>>

    fun observeMyGroupList(): Flow<List<MyGroupListCacheEntity>>

    /**
     * Returns the refreshed list, or null when no list is produced.
     */
    suspend fun refresh(): List<MyGroupListCacheEntity>?

    fun observeGroupCount(): Flow<Int>

    /**
     * Unlike the other observers this is a StateFlow, so it has a current value readable at any
     * time; keys are strings and values are counts.
     */
    fun observeGroupApplicationCounts(): StateFlow<Map<String, Int>>

    suspend fun refreshGroupApplicationCounts(): Unit

    suspend fun addGroup(group: Group): Unit

    suspend fun removeGroup(groupId: Long): Unit

    /**
     * The result may be null.
     */
    suspend fun getGroup(groupId: Long): MyGroupListCacheEntity?

    suspend fun createGroup(
        groupName: String,
        groupInfo: String = "",
        groupImg: String = "",
        memberIds: List<String>,
    ): GroupSimpleInfo

    /**
     * reason defaults to an empty string and joinSource to 2.
     */
    suspend fun joinGroup(
        groupID: String,
        reason: String = "",
        joinSource: Int = 2,
    ): Unit

    /**
     * Returns Boolean?, so callers must handle a null answer separately from false.
     */
    suspend fun isJoinedGroup(groupId: String): Boolean?

    /**
     * The Boolean is nullable, so a call can carry no answer; treat null as separate from false.
     */
    suspend fun confirmNotJoinedGroup(
        groupId: String,
        graceMillis: Long,
    ): Boolean?

    suspend fun awaitJoinedGroup(
        groupId: String,
        timeoutMillis: Long = 10_000L,
    ): Boolean

    /**
     * quitGroup and dismissGroup take Long IDs, unlike joinGroup and isJoinedGroup, which take
     * strings.
     */
    suspend fun quitGroup(groupId: Long): Unit

    suspend fun dismissGroup(groupId: Long): Unit

    suspend fun getGroupCount(): Int

    /**
     * Emits a GroupExitReason, while the two observers below emit Unit, signalling a change
     * without saying what changed.
     */
    fun observeGroupInvalidation(groupId: String): Flow<GroupExitReason>

    fun observeFriendPermissionChanges(groupId: Long): Flow<Unit>

    fun observeGroupSettingsChanges(groupId: Long): Flow<Unit>

    suspend fun updateGroup(group: Group): Unit

    suspend fun updateGroupName(
        groupId: Long,
        groupName: String,
    ): Unit

    suspend fun updateGroupAvatar(
        groupId: Long,
        faceURL: String,
    ): Unit

    suspend fun updateGroupNotification(
        groupId: Long,
        notification: String,
    ): Unit

    suspend fun updateGroupCanAddFriend(
        groupId: Long,
        permission: GroupMemberFriendPermission,
    ): Unit

    /**
     * Passes needVerification as a raw Int, unlike updateGroupCanAddFriend, which takes a typed
     * permission.
     */
    suspend fun updateGroupJoinType(
        groupId: Long,
        needVerification: Int,
    ): Unit

    suspend fun muteAllGroupMembers(
        groupId: Long,
        isMute: Boolean,
    ): Unit

    /**
     * mutedSeconds gives a per-member mute length, while muteAllGroupMembers only toggles with a
     * Boolean.
     */
    suspend fun muteGroupMember(
        groupId: Long,
        userID: String,
        mutedSeconds: Long,
    ): Unit

    suspend fun kickGroupMember(
        groupId: Long,
        userID: String,
    ): Unit

    suspend fun setGroupMemberRole(
        groupId: Long,
        userID: String,
        roleLevel: Int,
    ): Unit

    suspend fun transferGroupOwner(
        groupId: Long,
        newOwnerUserID: String,
    ): Unit

    /**
     * Returns the whole member list in one call, with no paging parameters, unlike
     * getCommonGroups.
     */
    suspend fun getGroupMembers(groupId: Long): List<GroupUser>

    /**
     * page defaults to 1 and pageSize to 20.
     */
    suspend fun getCommonGroups(
        targetUserID: String,
        page: Int = 1,
        pageSize: Int = 20,
    ): CommonGroupsResult

    /**
     * Unlike getGroup and getGroupMetadata, this returns a non-null ResponseGroupInfo.
     */
    suspend fun getGroupDetail(groupId: Long): ResponseGroupInfo

    /**
     * Nullable result, so a caller must allow for no permission context between the group and the
     * target user.
     */
    suspend fun getFriendPermissionContext(
        groupId: Long,
        targetUserId: Long,
    ): GroupMemberFriendPermissionContext?

    suspend fun updateGroupSlowMode(
        groupId: Long,
        limit: Int,
    ): Unit

    /**
     * Cooldown is set in seconds per group, and single members are exempted or included again
     * through the Boolean flag below.
     */
    suspend fun updateNewMemberCooldown(
        groupId: Long,
        seconds: Int,
    ): Unit

    suspend fun setNewMemberCooldownExempt(
        groupId: Long,
        userID: String,
        exempt: Boolean,
    ): Unit

    /**
     * The result may be null.
     */
    suspend fun getGroupMetadata(groupId: Long): Group?

    suspend fun getGroupNotification(groupId: Long): String?

    suspend fun updateGroupMemberNickname(
        groupId: Long,
        nickname: String,
    ): Unit

    suspend fun getGroupMemberNickname(groupId: Long): String?

    suspend fun getGroupMemberNames(
        groupId: Long,
        userIDs: List<String>,
    ): List<Pair<Long, String?>>

    /**
     * Returns MyGroupListCacheEntity rows, while searchGroupsWithMembers returns
     * GroupSearchWithMembersResult items.
     */
    suspend fun searchGroups(keyword: String): List<MyGroupListCacheEntity>

    suspend fun searchGroupsWithMembers(keyword: String): List<GroupSearchWithMembersResult>

    /**
     * Applications are handled with String group and user IDs plus a handleMsg text.
     */
    suspend fun acceptGroupApplication(
        groupId: String,
        fromUserID: String,
        handleMsg: String,
    ): Unit

    suspend fun refuseGroupApplication(
        groupId: String,
        fromUserID: String,
        handleMsg: String,
    ): Unit

    /**
     * Passing null for groupId picks this overload.
     */
    suspend fun getGroupApplicationList(groupId: Long?): List<GroupApplicationInfo>

    /**
     * No-argument form of the list call, separate from the nullable-groupId overload above.
     */
    suspend fun getGroupApplicationList(): List<GroupApplicationInfo>

    suspend fun onLogout()
}
