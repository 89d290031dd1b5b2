package com.meldatra.openim.mapper

import com.meldatra.core.database.entity.MyGroupListCacheEntity
import com.meldatra.core.entity.kotlin.ApplicationStatus
import com.meldatra.core.entity.kotlin.GroupApplication
import com.meldatra.core.entity.kotlin.GroupVerification
import io.openim.android.sdk.models.GroupApplicationInfo
import io.openim.android.sdk.models.GroupInfo

/**
 * OpenIM group models to the app's group list rows and applications, and app roles to OpenIM
 * role levels.
 */
object GroupMapper {

    /** OpenIM group status for "all members muted". */
    private const val GROUP_STATUS_MUTED = 3

    /**
     * One cached group-list row for [ownerId] at [sortOrder]; null when the group has no numeric
     * id.
     */
    fun toGroupEntity(info: GroupInfo?, ownerId: Long, sortOrder: Int): MyGroupListCacheEntity? {
        val groupId = info?.groupID?.toLongOrNull() ?: return null
        return MyGroupListCacheEntity(
            ownerId = ownerId,
            groupId = groupId,
            creatorId = info.ownerUserID?.toLongOrNull() ?: info.creatorUserID?.toLongOrNull() ?: 0L,
            creatorName = null,
            creatorHeadImg = null,
            groupName = info.groupName,
            info = info.introduction,
            groupImg = info.faceURL,
            createTime = info.createTime?.takeIf { it > 0L }?.toString(),
            userCount = info.memberCount ?: 0,
            maxUserCount = 0,
            joinType = GroupVerification.toJoinType(info.needVerification),
            readDelete = 0,
            autoDeleteTime = 0,
            type = 0,
            total = info.memberCount ?: 0,
            isApply = false,
            addFriend = info.applyMemberFriend ?: 0,
            allBan = if ((info.status ?: 0) == GROUP_STATUS_MUTED) 1 else 0,
            groupCode = info.groupID,
            isNotDisturb = 0,
            groupType = info.groupType ?: 0,
            lastMsg = null,
            lastMsgTimeStamp = 0L,
            lastMsgUserID = 0L,
            sortOrder = sortOrder,
            updatedAt = System.currentTimeMillis(),
            slowModeLimit = info.slowModeLimit,
        )
    }

    /** A join request as the group's application list shows it; its id is the applicant's user id. */
    fun toGroupApplication(info: GroupApplicationInfo): GroupApplication {
        val userId = info.userID?.toLongOrNull() ?: 0L
        return GroupApplication(
            id = userId,
            userId = userId,
            userNickName = info.nickname.orEmpty(),
            userHeadImg = info.userFaceURL,
            // As with friend applications: 1 accepted, -1 refused, anything else pending.
            status = when (info.handleResult) {
                1 -> ApplicationStatus.AGREED.value
                -1 -> ApplicationStatus.REJECTED.value
                else -> ApplicationStatus.PENDING.value
            },
            joinMethod = info.joinSource,
            source = info.reqMsg.orEmpty(),
            createTime = info.reqTime.takeIf { it > 0L }?.toString().orEmpty(),
            inviterUserId = info.inviterUserID?.takeIf { it.isNotBlank() },
        )
    }

    /** App role (10 owner, 9 admin, else member) to OpenIM role level (100, 60, 20). */
    fun vchatRoleToOpenIMRoleLevel(role: Int): Int = when (role) {
        10 -> 100
        9 -> 60
        else -> 20
    }
}
