/*
 * Keeps the signed-in user's joined groups and their pending group-application counts in two
 * StateFlows. Both are reloaded from the OpenIM SDK, on group events or on demand, and cleared on
 * logout. Most other methods are thin wrappers that move one request onto Dispatchers.IO.
 * Membership-sensitive reads capture a MembershipSession before each SDK call and compare it again
 * afterwards. A mismatch raises CancellationException, so results from an ended login are dropped
 * rather than returned or stored. Member lists are read in pages of 500 and checked against the
 * group's member count.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.MyGroupListCacheEntity
import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.core.entity.kotlin.GroupMemberFriendPermission
import com.meldatra.core.entity.kotlin.GroupMemberFriendPermissionContext
import com.meldatra.core.entity.kotlin.GroupSearchWithMembersResult
import com.meldatra.core.entity.kotlin.GroupSimpleInfo
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.GroupVerification
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.repository.contract.CommonGroupsResult
import com.meldatra.core.repository.contract.GroupExitReason
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.mapper.GroupMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupApplicationInfo
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.GroupMembersInfo
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * OpenIM implementation of [IGroupListRepository].
 */
class IMGroupListRepository(
    private val repositoryScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : IGroupListRepository {

    /**
     * Holds the whole joined-group list. Refreshes replace it wholesale, while addGroup,
     * removeGroup and updateGroup edit it in place. An empty list makes getMyGroupList start a
     * reload, and onLogout resets it to empty.
     */
    internal val _groups = MutableStateFlow<List<MyGroupListCacheEntity>>(emptyList())

    /** Identifies the login session that a membership read belongs to. */
    data class MembershipSession(val userId: String, val generation: Long, val nativeEpoch: Long)
    /**
     * Incremented only in onLogout. Because it is part of every session, a session captured before
     * a logout stops matching even if the same user signs in again under the same native epoch.
     */
    private val membershipGeneration = java.util.concurrent.atomic.AtomicLong()
    /**
     * Reads live values on each call, and data-class equality compares all three fields. Example:
     * a session captured as (u1, 0, 5) no longer matches after one logout, because the current
     * session becomes (u1, 1, 5).
     */
    internal fun membershipSession() = MembershipSession(VChatCore.openIMClientManager.currentUserID, membershipGeneration.get(), VChatCore.openIMClientManager.sessionEpoch.value)

    /**
     * The imported CancellationException is the java.util.concurrent type, which
     * kotlinx.coroutines aliases on the JVM. Coroutines therefore treat this throw as
     * cancellation, and catch blocks that rethrow CancellationException first let it pass through.
     */
    internal fun checkMembershipSession(session: MembershipSession) {
        if (session != membershipSession()) throw CancellationException("Membership session changed")
    }

    /**
     * Returns true or false from the SDK, or null when there is no user or login is not ready.
     * Callers must treat null as "unknown", not as "not joined". The session is checked before the
     * call and again after it.
     */
    private suspend fun readMembership(groupId: String, session: MembershipSession): Boolean? {
        coroutineContext.ensureActive()
        if (session != membershipSession()) throw CancellationException("Membership session changed")
        // While the login is not ready the read is not authoritative, so it reports "unknown".
        if (session.userId.isBlank() || !VChatCore.openIMClientManager.loginReady.value) return null
        // The membership check waits on the SDK callback through awaitOpenIM. Cancellation thrown
        // from inside is rethrown untouched.
        val result = try {
            awaitOpenIM { cb: OnBase<Boolean> ->
                OpenIMClient.getInstance().groupManager.isJoinedGroup(cb, groupId)
            }
        } catch (error: CancellationException) { throw error } catch (error: Exception) {
            // An SDK failure that coincides with a session change or a dropped login is reported
            // as cancellation. Callers then never see an error that the logout itself caused. Any
            // other failure is rethrown as it is.
            if (session != membershipSession()) throw CancellationException("Membership session changed")
            if (!VChatCore.openIMClientManager.loginReady.value) throw CancellationException("Membership session no longer ready")
            throw error
        }
        // A successful answer is checked again, so a value read just before a logout is not
        // returned under the new session.
        coroutineContext.ensureActive()
        if (session != membershipSession()) throw CancellationException("Membership session changed")
        if (!VChatCore.openIMClientManager.loginReady.value) throw CancellationException("Membership session no longer ready")
        return result
    }

    /** In-flight flag — prevents concurrent group-application-count refreshes. */
    @Volatile private var applyRefreshInFlight = false

    /**
     * Maps a group ID string to its number of unhandled applications (handleResult == 0). Groups
     * with none are absent, so "nothing pending anywhere" is the same empty map as "not loaded".
     */
    private val _groupApplicationCounts = MutableStateFlow<Map<String, Int>>(emptyMap())

    /**
     * Starts the event collector at construction. It runs in repositoryScope for as long as that
     * scope lives.
     */
    init {
        observeGroupEvents()
    }

    private fun observeGroupEvents() {
        repositoryScope.launch {
            // Every group event from the hub triggers a full reload of the joined-group list.
            GroupEventFlow(OpenIMEventHub.events).collect { refreshFromSdk() }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════════
    // QUERY
    // ═══════════════════════════════════════════════════════════════════════════════════════════════

    override fun getMyGroupList(forceRefresh: Boolean): Flow<List<MyGroupListCacheEntity>> {
        val ownerId = VChatCore.currentUserId()
        // With no signed-in user this returns a one-shot empty flow that does not follow a later
        // login.
        if (ownerId <= 0L) return flowOf(emptyList())
        // The list is returned at once. A reload runs in the background when forced or when the
        // cache is empty, so the first value collected may be the cached or empty list.
        if (forceRefresh || _groups.value.isEmpty()) {
            repositoryScope.launch { refreshFromSdk() }
        }
        return _groups.asStateFlow()
    }

    override fun observeMyGroupList(): Flow<List<MyGroupListCacheEntity>> {
        val ownerId = VChatCore.currentUserId()
        if (ownerId <= 0L) return flowOf(emptyList())
        return _groups.asStateFlow()
    }

    override fun observeGroupCount(): Flow<Int> {
        val ownerId = VChatCore.currentUserId()
        if (ownerId <= 0L) return flowOf(0)
        // Emits the size on every list change, so equal counts can repeat when the content changes
        // but the length does not.
        return _groups.map { it.size }
    }

    override suspend fun getGroup(groupId: Long): MyGroupListCacheEntity? {
        val ownerId = VChatCore.currentUserId()
        if (ownerId <= 0L) return null
        // Served from the cache when present. Otherwise groupRequest is made on IO.
        _groups.value.firstOrNull { it.groupId == groupId }
            ?.let { return it }
        return withContext(Dispatchers.IO) {
            groupRequest(ownerId, groupId)
        }
    }

    override suspend fun getCommonGroups(targetUserID: String, offset: Int, pageSize: Int): CommonGroupsResult {
        return withContext(Dispatchers.IO) {
            commonGroupsRequest(targetUserID, offset, pageSize)
        }
    }

    override suspend fun updateGroupMemberNickname(groupId: Long, nickname: String) {
        withContext(Dispatchers.IO) {
            updateGroupMemberNicknameRequest(groupId, nickname)
        }
    }

    override suspend fun getFriendPermissionContext(groupId: Long, targetUserId: Long): GroupMemberFriendPermissionContext? = withContext(Dispatchers.IO) {
        friendPermissionContextRequest(groupId, targetUserId)
    }

    /**
     * Emits Unit for each friend-permission event that FriendPermissionMapNotNullFlow passes
     * through for this group ID.
     */
    override fun observeFriendPermissionChanges(groupId: Long): Flow<Unit> =
        FriendPermissionMapNotNullFlow(FriendPermissionOnFlow(OpenIMEventHub.events), groupId)

    /**
     * Merges four sources into one Unit signal. OpenIMEvent.Group events come through unfiltered,
     * so an event for any group fires it. Events about this group's exit reason fire it too.
     */
    override fun observeGroupSettingsChanges(groupId: Long): Flow<Unit> = merge(
        observeFriendPermissionChanges(groupId),
        OpenIMEventHub.events.on<OpenIMEvent.Group>().map { },
        OpenIMEventHub.events.observeGroupSettingsChanges().map { },
        ExitReasonFlow(observeGroupInvalidation(groupId.toString()))
    )

    override fun observeGroupInvalidation(groupId: String): Flow<GroupExitReason> =
        GroupInvalidationFlow(OpenIMEventHub.membershipEvents, groupId)

    override suspend fun updateGroupAvatar(groupId: Long, faceURL: String) {
        withContext(Dispatchers.IO) {
            updateGroupAvatarRequest(groupId, faceURL)
        }
    }

    override suspend fun updateGroupJoinType(groupId: Long, needVerification: Int) {
        withContext(Dispatchers.IO) {
            updateGroupJoinTypeRequest(groupId, needVerification)
        }
    }

    override suspend fun updateGroupCanAddFriend(groupId: Long, permission: GroupMemberFriendPermission) {
        withContext(Dispatchers.IO) {
            updateGroupCanAddFriendRequest(groupId, permission)
        }
    }

    override suspend fun getGroupDetail(groupId: Long): ResponseGroupInfo {
        return withContext(Dispatchers.IO) {
            // The session is captured before the first SDK call and checked after each await, and
            // once more before the result is built.
            val session = membershipSession()
            val currentUserID = session.userId
            val groupInfoList = awaitOpenIM { callback: OnBase<List<GroupInfo>> ->
                OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(groupId.toString()))
            }
            checkMembershipSession(session)
            val groupInfo = groupInfoList.firstOrNull()
                ?: throw IllegalStateException("Group not found: $groupId")
            // Status 2 is treated as dismissed here, in getGroupMetadata and in
            // loadCompleteGroupMembers.
            if (groupInfo.status == 2) {
                throw IllegalStateException("Group dismissed: $groupId")
            }
            // Passing the info already fetched lets the first member-loading attempt skip a second
            // metadata read.
            val members = loadCompleteGroupMembers(groupId, groupInfo)
            // The current user is matched by OpenIM user ID, not by numeric ID. selfUser is null
            // when the user is not in the member list.
            val selfUser = members.find { it.openIMUserID == currentUserID }
            val group = metadataGroup(groupId, groupInfo)
            Timber.d("IMGroupListRepository: getGroupDetail groupId=$groupId, currentUserID=$currentUserID, members=${members.size}, selfRole=${selfUser?.role}, selfFound=${selfUser != null}")
            // Pending applications are counted only when the user's mapped role is 10 or 9. Others
            // get 0 without a request. Only entries with a matching group ID string and
            // handleResult 0 count.
            val groupApplyCount = if (selfUser?.role == 10 || selfUser?.role == 9) {
                try {
                    val applications = getGroupApplicationList(groupId)
                    applications.count { it.groupID == groupId.toString() && it.handleResult == 0 }
                } catch (e: kotlinx.coroutines.CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A failed lookup never fails the whole detail read; the count falls back to
                    // 0. Error code 1002 is logged as a warning and anything else as an error.
                    if (e is com.meldatra.openim.bridge.OpenIMException && e.errCode == 1002)
                        timber.log.Timber.w("getGroupDetail: application count permission denied (1002)")
                    else timber.log.Timber.e(e, "getGroupDetail: failed to get application count")
                    0
                }
            } else 0
            // Member paging and the application lookup can span a logout, so the session is
            // checked again before the result is returned.
            checkMembershipSession(session)
            ResponseGroupInfo(group, members, selfUser, groupApplyCount)
        }
    }

    override suspend fun getGroupMembers(groupId: Long): List<GroupUser> {
        return withContext(Dispatchers.IO) {
            loadCompleteGroupMembers(groupId)
        }
    }

    /**
     * Pages through all members of a group and verifies the result against the group's member
     * count before and after paging; one retry is made on failure.
     */
    private suspend fun loadCompleteGroupMembers(groupId: Long, initialInfo: GroupInfo? = null): List<GroupUser> {
        // A single session covers both attempts. Any session change aborts the load as
        // cancellation instead of triggering a retry.
        val session = membershipSession()

        // This check is stricter than checkMembershipSession: it also fails when the user ID is
        // blank or login is not ready.
        fun checkSession() {
            checkMembershipSession(session)
            if (session.userId.isBlank() || !VChatCore.openIMClientManager.loginReady.value) {
                throw CancellationException("Group membership session unavailable")
            }
        }

        // Fetches fresh metadata for this group. An empty answer becomes an IOException, so it
        // counts as a retryable failure.
        suspend fun info(): GroupInfo {
            checkSession()
            val result = awaitOpenIM { callback: OnBase<List<GroupInfo>> ->
                OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(groupId.toString()))
            }
            checkSession()
            return result.firstOrNull() ?: throw IOException("Group metadata unavailable")
        }

        // Attempt 0 may reuse initialInfo. Attempt 1 always fetches fresh metadata. A
        // non-cancellation failure on attempt 0 leads to attempt 1, and a failure on attempt 1 is
        // thrown to the caller.
        repeat(2) { attempt ->
            try {
                checkSession()
                val startInfo = if (attempt == 0 && initialInfo != null) initialInfo else info()
                // Keyed by user ID, so a member repeated across pages is stored once and keeps its
                // first position.
                val members = LinkedHashMap<String, GroupMembersInfo>()
                var offset = 0
                while (true) {
                    coroutineContext.ensureActive()
                    checkSession()
                    val page = awaitOpenIM { callback: OnBase<List<GroupMembersInfo>> ->
                        OpenIMClient.getInstance().groupManager.getGroupMemberList(callback, groupId.toString(), 0, offset, 500)
                    }
                    checkSession()
                    // A blank ID would collide with other members as a map key, so the whole
                    // attempt is rejected.
                    if (page.any { it.userID.isNullOrBlank() }) throw IOException("Missing member ID")
                    if (page.size > 500) throw IOException("Oversized member page")
                    val sizeBefore = members.size
                    page.forEach { members[it.userID] = it }
                    // A non-empty page that adds no new IDs means paging is repeating itself. It
                    // is rejected so the loop cannot run forever. An empty page skips this check.
                    if (page.isNotEmpty() && members.size == sizeBefore) {
                        throw IOException("Group pagination made no progress")
                    }
                    val expectedCount = startInfo.memberCount
                    // Holding more distinct members than the starting member count means the group
                    // grew while it was being read.
                    if (expectedCount != null && members.size > expectedCount) {
                        throw IOException("Membership grew during pagination")
                    }
                    // Example: 1,100 members come back as pages of 500, 500 and 100 at offsets 0,
                    // 500 and 1000. The short page ends the loop. With exactly 1,000 members, a
                    // third, empty page at offset 1000 ends it.
                    offset += page.size
                    if (page.size < 500) break
                }
                // Metadata is read again after paging. A changed member count or a dismissal
                // during paging throws GroupMembershipChangedException, which attempt 0 retries.
                val finalInfo = info()
                if (startInfo.memberCount != finalInfo.memberCount || finalInfo.status == 2) {
                    throw GroupMembershipChangedException()
                }
                val finalCount = finalInfo.memberCount
                // The collected members must equal the final count exactly. Example: a count of
                // 1,100 with 1,099 distinct members gathered fails the attempt.
                if (finalCount != null && finalCount != members.size) {
                    throw IOException("Group member list does not match member count")
                }
                coroutineContext.ensureActive()
                checkSession()
                // The time is in seconds to match muteEndTime. A member still muted gets status 0,
                // otherwise 1. A non-numeric user ID becomes userId 0.
                val now = System.currentTimeMillis() / 1000
                return members.values.map { member ->
                    GroupUser(
                        groupId = groupId,
                        userId = member.userID.toLongOrNull() ?: 0L,
                        role = mapOpenIMRole(member.roleLevel),
                        userNickName = member.nickname ?: "",
                        userHeadImg = member.faceURL ?: "",
                        joinTime = member.joinTime.toString(),
                        status = if (member.muteEndTime > now) 0 else 1,
                        openIMUserID = member.userID,
                        newMemberCooldownExempt = member.newMemberCooldownExempt
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure the session is checked first, so a failure caused by a logout
                // surfaces as cancellation rather than as a retry or an error.
                checkSession()
                if (attempt == 1) throw e
            }
        }
        throw IOException("Group membership unavailable")
    }

    override suspend fun getGroupCount(): Int {
        if (VChatCore.currentUserId() <= 0L) return 0
        // Read from the cache only, with no SDK call. The count is 0 before the first load.
        return _groups.value.size
    }

    override suspend fun getGroupMemberNames(groupId: Long, userIDs: List<String>): List<Pair<Long, String?>> {
        return withContext(Dispatchers.IO) {
            // Each ID is parsed to Long, and a non-numeric ID becomes 0 while its name is kept.
            groupMemberNamesRequest(userIDs, groupId).map { (id, name) -> (id.toLongOrNull() ?: 0L) to name }
        }
    }

    override suspend fun getGroupMemberNickname(groupId: Long): String? {
        return withContext(Dispatchers.IO) {
            groupMemberNicknameRequest(groupId)
        }
    }

    /**
     * A null group ID asks groupApplicationListRequest for applications without a group filter.
     */
    override suspend fun getGroupApplicationList(): List<GroupApplicationInfo> = getGroupApplicationList(null)

    override suspend fun getGroupApplicationList(groupId: Long?): List<GroupApplicationInfo> {
        return withContext(Dispatchers.IO) {
            groupApplicationListRequest(groupId)
        }
    }

    override suspend fun searchGroups(keyword: String): List<MyGroupListCacheEntity> {
        return withContext(Dispatchers.IO) {
            searchGroupsRequest(keyword)
        }
    }

    override suspend fun searchGroupsWithMembers(keyword: String): List<GroupSearchWithMembersResult> {
        return withContext(Dispatchers.IO) {
            searchGroupsWithMembersRequest(keyword)
        }
    }

    override suspend fun getGroupMetadata(groupId: Long): Group {
        return withContext(Dispatchers.IO) {
            // Also checks coroutine cancellation. It fails when the session changed, the user ID
            // is blank or login is not ready.
            suspend fun checkMetadataSession(session: MembershipSession) {
                coroutineContext.ensureActive()
                checkMembershipSession(session)
                if (session.userId.isBlank() || !VChatCore.openIMClientManager.loginReady.value) {
                    throw CancellationException("Group metadata session unavailable")
                }
            }

            val session = membershipSession()
            checkMetadataSession(session)
            val groups = awaitOpenIM { callback: OnBase<List<GroupInfo>> ->
                OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(groupId.toString()))
            }
            checkMetadataSession(session)
            val groupInfo = groups.firstOrNull()
                ?: throw IllegalStateException("Group not found: $groupId")
            if (groupInfo.status == 2) {
                throw IllegalStateException("Group dismissed: $groupId")
            }
            metadataGroup(groupId, groupInfo)
        }
    }


    // ═══════════════════════════════════════════════════════════════════════════════════════════════
    // GROUP MANAGEMENT
    // ═══════════════════════════════════════════════════════════════════════════════════════════════

    override suspend fun createGroup(
        groupName: String,
        introduction: String,
        faceURL: String,
        memberUserIDs: List<String>
    ): GroupSimpleInfo {
        return withContext(Dispatchers.IO) {
            // Wraps the value returned by createGroupRequest together with the name and face URL
            // passed in.
            GroupSimpleInfo(createGroupRequest(memberUserIDs, groupName, introduction, faceURL), groupName, faceURL)
        }
    }

    override suspend fun quitGroup(groupId: Long) {
        withContext(Dispatchers.IO) {
            quitGroupRequest(groupId)
        }
    }

    override suspend fun dismissGroup(groupId: Long) {
        withContext(Dispatchers.IO) {
            dismissGroupRequest(groupId)
        }
    }

    override suspend fun kickGroupMember(groupId: Long, userID: String) {
        withContext(Dispatchers.IO) {
            kickGroupMemberRequest(groupId, userID)
        }
    }

    override suspend fun muteGroupMember(groupId: Long, userID: String, mutedSeconds: Long) {
        withContext(Dispatchers.IO) {
            muteGroupMemberRequest(groupId, userID, mutedSeconds)
        }
    }

    override suspend fun muteAllGroupMembers(groupId: Long, isMute: Boolean) {
        withContext(Dispatchers.IO) {
            muteAllGroupMembersRequest(groupId, isMute)
        }
    }

    override suspend fun setGroupMemberRole(groupId: Long, userID: String, roleLevel: Int) {
        withContext(Dispatchers.IO) {
            setGroupMemberRoleRequest(groupId, userID, roleLevel)
        }
    }

    override suspend fun setNewMemberCooldownExempt(groupId: Long, userID: String, exempt: Boolean) {
        withContext(Dispatchers.IO) {
            setNewMemberCooldownExemptRequest(groupId, userID, exempt)
        }
    }

    override suspend fun transferGroupOwner(groupId: Long, newOwnerUserID: String) {
        withContext(Dispatchers.IO) {
            transferGroupOwnerRequest(groupId, newOwnerUserID)
        }
    }

    override suspend fun updateGroupName(groupId: Long, groupName: String) {
        withContext(Dispatchers.IO) {
            updateGroupNameRequest(groupId, groupName)
        }
    }

    override suspend fun updateGroupNotification(groupId: Long, notification: String) {
        withContext(Dispatchers.IO) {
            updateGroupNotificationRequest(groupId, notification)
        }
    }

    override suspend fun getGroupNotification(groupId: Long): String? {
        return withContext(Dispatchers.IO) {
            groupNotificationRequest(groupId)
        }
    }

    override suspend fun updateGroupSlowMode(groupId: Long, limit: Int) {
        withContext(Dispatchers.IO) {
            updateGroupSlowModeRequest(groupId, limit)
        }
    }

    override suspend fun updateNewMemberCooldown(groupId: Long, seconds: Int) {
        withContext(Dispatchers.IO) {
            updateNewMemberCooldownRequest(groupId, seconds)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════════
    // JOIN / MEMBERSHIP
    // ═══════════════════════════════════════════════════════════════════════════════════════════════

    override suspend fun joinGroup(groupID: String, reason: String, joinSource: Int) {
        withContext(Dispatchers.IO) {
            joinGroupRequest(groupID, reason, joinSource)
        }
    }

    override suspend fun awaitJoinedGroup(groupId: String, timeoutMillis: Long): Boolean {
        val session = membershipSession()
        // Polls every 100 ms until the SDK reports true or the timeout ends. Both false and null
        // keep polling. Exceptions from readMembership are not caught. Example: a 1,000 ms timeout
        // allows about ten reads, and a timeout returns false.
        var result = withTimeoutOrNull(timeoutMillis) {
            while (true) {
                if (readMembership(groupId, session) == true) return@withTimeoutOrNull true
                delay(100L)
            }
            @Suppress("UNREACHABLE_CODE") false
        } ?: false
        // A timeout that ends after a logout is reported as cancellation rather than as false.
        checkMembershipSession(session)
        return result
    }

    override suspend fun confirmNotJoinedGroup(groupId: String, graceMillis: Long): Boolean {
        // Returns true only when two reads, separated by graceMillis, both say false. A first read
        // of true or null gives false at once. Example: false, a 2,000 ms wait, then false gives
        // true.
        require(graceMillis >= 0L)
        val session = membershipSession()
        // The whole check is capped at 10 s. A grace period near or above that ends in the
        // timeout, which returns false.
        var result = withTimeoutOrNull(10_000L) {
            when (readMembership(groupId, session)) {
            false -> {
                delay(graceMillis)
                readMembership(groupId, session) == false
            }
            else -> false
        }
        } ?: false
        checkMembershipSession(session)
        return result
    }

    /**
     * Returns null while login is not ready.
     */
    override suspend fun isJoinedGroup(groupId: String): Boolean? = readMembership(groupId, membershipSession())

    // ═══════════════════════════════════════════════════════════════════════════════════════════════
    // APPROVE / REJECT APPLICATIONS
    // ═══════════════════════════════════════════════════════════════════════════════════════════════

    override suspend fun acceptGroupApplication(groupId: String, fromUserID: String, handleMsg: String) {
        withContext(Dispatchers.IO) {
            acceptGroupApplicationRequest(groupId, fromUserID, handleMsg)
        }
    }

    override suspend fun refuseGroupApplication(groupId: String, fromUserID: String, handleMsg: String) {
        withContext(Dispatchers.IO) {
            refuseGroupApplicationRequest(groupId, fromUserID, handleMsg)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════════
    // OPTIMISTIC CACHE UPDATES — in-memory only
    // ═══════════════════════════════════════════════════════════════════════════════════════════════

    override suspend fun addGroup(group: Group) {
        val ownerId = VChatCore.currentUserId().takeIf { it > 0L } ?: return
        withContext(Dispatchers.IO) {
            // The new entry goes after the highest existing sort order, and an empty list starts
            // at 0. Example: sort orders 0, 1 and 4 give 5. An entry with the same ID is replaced
            // in its place, but it still takes the new order.
            val sortOrder = (_groups.value.maxOfOrNull { it.sortOrder } ?: -1) + 1
            val entity = MyGroupListCacheEntity.fromGroup(
                ownerId = ownerId,
                group = group,
                sortOrder = sortOrder
            )
            _groups.update { current ->
                val idx = current.indexOfFirst { it.groupId == entity.groupId }
                if (idx >= 0) current.toMutableList().also { it[idx] = entity }
                else current + entity
            }
            timber.log.Timber.d("IMGroupListRepository: addGroup groupId=${group.id}")
        }
    }

    override suspend fun removeGroup(groupId: Long) {
        VChatCore.currentUserId().takeIf { it > 0L } ?: return
        // Does nothing when the group is absent.
        _groups.update { it.filter { e -> e.groupId != groupId } }
        timber.log.Timber.d("IMGroupListRepository: removeGroup groupId=$groupId")
    }

    override suspend fun updateGroup(group: Group) {
        val ownerId = VChatCore.currentUserId().takeIf { it > 0L } ?: return
        withContext(Dispatchers.IO) {
            val existing = _groups.value.find { it.groupId == group.id }
            // Keeps the cached sort order. A group not in the cache is not added, so new groups
            // must go through addGroup or a refresh.
            if (existing != null) {
                val entity = MyGroupListCacheEntity.fromGroup(
                    ownerId = ownerId,
                    group = group,
                    sortOrder = existing.sortOrder
                )
                _groups.update { current ->
                    current.map { if (it.groupId == group.id) entity else it }
                }
                timber.log.Timber.d("IMGroupListRepository: updateGroup groupId=${group.id}")
            } else {
                timber.log.Timber.d("IMGroupListRepository: updateGroup — groupId=${group.id} not in cache, skipping")
            }
        }
    }

    /**
     * Converts an OpenIM [GroupInfo] to the VChat [Group] DTO.
     */
    private fun metadataGroup(groupId: Long, groupInfo: io.openim.android.sdk.models.GroupInfo): Group = Group(
        id = groupId,
        creatorId = groupInfo.creatorUserID?.toLongOrNull() ?: groupInfo.ownerUserID?.toLongOrNull() ?: 0L,
        groupName = groupInfo.groupName,
        info = groupInfo.introduction,
        groupImg = groupInfo.faceURL,
        userCount = groupInfo.memberCount ?: 0,
        maxUserCount = 500,
        joinType = GroupVerification.toJoinType(groupInfo.needVerification),
        addFriend = groupInfo.applyMemberFriend ?: 0,
        allBan = if ((groupInfo.status ?: 0) == 3) 1 else 0,
        groupCode = groupInfo.groupID ?: groupId.toString(),
        groupType = groupInfo.groupType ?: 0,
        createTime = groupInfo.createTime?.takeIf { it > 0 }?.toString(),
        slowModeLimit = groupInfo.slowModeLimit,
        newMemberCooldownSeconds = groupInfo.newMemberCooldownSeconds ?: 0,
        advancedCooldownEnabled = groupInfo.advancedCooldownEnabled == true
    )

    /**
     * Mixes GroupInfo values with fixed empty strings and zeros, filling the arguments by
     * position. Missing or non-numeric IDs become 0, a non-positive createTime becomes an empty
     * string, and status 3 becomes 1, as allBan does in metadataGroup.
     */
    internal fun groupInfoToCommonGroup(info: GroupInfo): CommonGroup = CommonGroup(
        info.groupID?.toLongOrNull() ?: 0L,
        info.ownerUserID?.toLongOrNull() ?: 0L,
        "",
        "",
        info.groupName ?: "",
        info.introduction ?: "",
        info.faceURL ?: "",
        info.createTime?.takeIf { it > 0L }?.toString() ?: "",
        info.memberCount ?: 0,
        0,
        GroupVerification.toJoinType(info.needVerification),
        0,
        0,
        0L,
        "",
        info.applyMemberFriend ?: 0,
        if ((info.status ?: 0) == 3) 1 else 0,
        0,
        info.groupType ?: 0
    )

    /** Maps an OpenIM role level to the VChat role (10 = owner, 9 = admin, 0 = member). */
    internal fun mapOpenIMRole(roleLevel: Int): Int = when (roleLevel) {
        // Example: role levels 2 and 60 both give 9, 3 and 100 both give 10, and any other level,
        // such as 20, gives 0.
        2, 60 -> 9
        3, 100 -> 10
        else -> 0
    }

    override suspend fun refresh(): List<MyGroupListCacheEntity>? {
        val ownerId = VChatCore.currentUserId().takeIf { it > 0L } ?: return null
        // Captured before the fetch so the result can be checked against the login that was active
        // when the fetch began.
        val session = membershipSession()
        return withContext(Dispatchers.IO) {
            try {
                val entities = fetchJoinedGroups(ownerId)
                // A null fetch, or one whose session has since ended, keeps the current list. The
                // method returns null only when there is no user or an exception escapes.
                if (entities != null && session == membershipSession()) _groups.value = entities
                _groups.value
            } catch (e: Exception) {
                timber.log.Timber.e(e, "IMGroupListRepository: refresh failed")
                null
            }
        }
    }

    private suspend fun refreshFromSdk() {
        // If reading the login state throws, the refresh is skipped silently.
        val sdkLoggedIn = try { VChatCore.openIMClientManager.isLoggedIn } catch (e: Exception) { return }
        if (!sdkLoggedIn) {
            Timber.d("IMGroupListRepository: OpenIM not logged in, skip refresh")
            return
        }
        val ownerId = VChatCore.currentUserId()
        if (ownerId <= 0L) return
        val session = membershipSession()
        // A failed fetch returns null and leaves the current list untouched.
        val entities = fetchJoinedGroups(ownerId) ?: return
        // A list fetched under a session that has since ended is discarded.
        if (session != membershipSession()) return
        _groups.value = entities
        Timber.d("IMGroupListRepository: refreshed ${entities.size} groups")
    }

    /**
     * Only OpenIMException is turned into null; other exceptions reach the caller. The list index
     * becomes the sort order, and entries the mapper returns as null are dropped.
     */
    private suspend fun fetchJoinedGroups(ownerId: Long): List<MyGroupListCacheEntity>? {
        return try {
            val groupInfoList = awaitOpenIM { callback: OnBase<List<GroupInfo>> ->
                OpenIMClient.getInstance().groupManager.getJoinedGroupList(callback)
            }
            groupInfoList.mapIndexedNotNull { index, info -> GroupMapper.toGroupEntity(info, ownerId, index) }
        } catch (e: OpenIMException) {
            Timber.e(e, "IMGroupListRepository: Failed to fetch joined groups")
            null
        }
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════════
    // APPLICATION COUNTS
    // ═══════════════════════════════════════════════════════════════════════════════════════════════

    override fun observeGroupApplicationCounts(): StateFlow<Map<String, Int>> {
        // Groups with nothing pending are left out of the map, so while nothing is pending each
        // call finds it empty and starts another fetch. The in-flight flag keeps only one fetch
        // running at a time.
        if (_groupApplicationCounts.value.isEmpty()) {
            launchRefreshApplicationCounts()
        }
        return _groupApplicationCounts.asStateFlow()
    }

    /**
     * The flag is cleared in finally, so a failed or cancelled refresh does not block later ones.
     */
    internal fun launchRefreshApplicationCounts() {
        if (applyRefreshInFlight) return
        applyRefreshInFlight = true
        repositoryScope.launch {
            try {
                refreshGroupApplicationCounts()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                timber.log.Timber.w(e, "IMGroupListRepository: refreshGroupApplicationCounts failed")
            } finally {
                applyRefreshInFlight = false
            }
        }
    }

    override suspend fun refreshGroupApplicationCounts() {
        val sdkLoggedIn = try { VChatCore.openIMClientManager.isLoggedIn } catch (e: Exception) { return }
        if (!sdkLoggedIn) {
            timber.log.Timber.d("IMGroupListRepository: OpenIM not logged in, skip refreshGroupApplicationCounts")
            return
        }
        if (VChatCore.currentUserId() <= 0L) return
        val session = membershipSession()

        // Applications where the current user is the recipient, across all groups.
        val allApps = awaitOpenIM { cb: OnBase<List<io.openim.android.sdk.models.GroupApplicationInfo>> ->
            OpenIMClient.getInstance().groupManager.getGroupApplicationListAsRecipient(cb)
        }
        // Counts fetched under a session that has since ended are discarded.
        if (session != membershipSession()) return

        val unprocessed = allApps.filter { req: GroupApplicationInfo ->
            req.handleResult == 0
        }
        // Example: two unhandled applications for group A, one handled for B and one unhandled
        // with no group ID give {A: 2}.
        val result = unprocessed.groupBy { it.groupID ?: "" }
            .filterKeys { it.isNotEmpty() }
            .mapValues { (_, apps: List<GroupApplicationInfo>) -> apps.size }

        _groupApplicationCounts.value = result
        timber.log.Timber.d("IMGroupListRepository: refreshGroupApplicationCounts — ${result.size} groups with pending applications")
    }

    // ═══════════════════════════════════════════════════════════════════════════════════════════════
    // LOGOUT
    // ═══════════════════════════════════════════════════════════════════════════════════════════════

    override suspend fun onLogout() {
        // The generation is bumped before the caches are cleared. A refresh still in flight then
        // fails its session comparison and cannot refill the caches after they are emptied.
        membershipGeneration.incrementAndGet()
        _groups.value = emptyList()
        _groupApplicationCounts.value = emptyMap()
        timber.log.Timber.d("IMGroupListRepository: onLogout — cache cleared")
    }
}
