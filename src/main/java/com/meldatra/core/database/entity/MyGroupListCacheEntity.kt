/*
 * Converts between the Group model and a cached row that stores one group in a particular owner's
 * group list. fromGroup copies the group's fields, adds the owner id and the list position, and
 * stamps the row with the current time. toGroup copies the same group fields back. The cache-only
 * values ownerId, sortOrder and updatedAt are not passed to Group, so a round trip keeps the group
 * data but not the row's own bookkeeping.
 */
package com.meldatra.core.database.entity

import com.meldatra.core.entity.kotlin.Group

/**
 * Each row pairs an owner with a group, so ownerId keeps the same groupId apart across users;
 * slowModeLimit defaults to null, so callers may leave it out.
 */
data class MyGroupListCacheEntity(
    val ownerId: Long,
    val groupId: Long,
    val creatorId: Long,
    val creatorName: String?,
    val creatorHeadImg: String?,
    val groupName: String?,
    val info: String?,
    val groupImg: String?,
    val createTime: String?,
    val userCount: Int,
    val maxUserCount: Int,
    val joinType: Int,
    val readDelete: Int,
    val autoDeleteTime: Int,
    val type: Int,
    val total: Int,
    val isApply: Boolean,
    val addFriend: Int,
    val allBan: Int,
    val groupCode: String?,
    val isNotDisturb: Int,
    val groupType: Int,
    val lastMsg: String?,
    val lastMsgTimeStamp: Long,
    val lastMsgUserID: Long,
    val sortOrder: Int,
    val updatedAt: Long,
    val slowModeLimit: Int? = null,
) {
    /**
     * Maps groupId to id and drops ownerId, sortOrder and updatedAt.
     */
    fun toGroup(): Group = Group(
        id = groupId,
        creatorId = creatorId,
        creatorName = creatorName,
        creatorHeadImg = creatorHeadImg,
        groupName = groupName,
        info = info,
        groupImg = groupImg,
        createTime = createTime,
        userCount = userCount,
        maxUserCount = maxUserCount,
        joinType = joinType,
        readDelete = readDelete,
        autoDeleteTime = autoDeleteTime,
        type = type,
        total = total,
        isApply = isApply,
        addFriend = addFriend,
        allBan = allBan,
        groupCode = groupCode,
        isNotDisturb = isNotDisturb,
        groupType = groupType,
        lastMsg = lastMsg,
        lastMsgTimeStamp = lastMsgTimeStamp,
        lastMsgUserID = lastMsgUserID,
        slowModeLimit = slowModeLimit,
    )

    companion object {
        // updatedAt is taken from the wall clock in milliseconds. Two rows built from equal inputs
        // at different moments therefore differ as data class values. For example, ownerId 7, a
        // group with id 42 and sortOrder 0 give a row keyed by 7 and 42 at position 0.
        fun fromGroup(
            ownerId: Long,
            group: Group,
            sortOrder: Int,
        ): MyGroupListCacheEntity = MyGroupListCacheEntity(
            ownerId = ownerId,
            groupId = group.id,
            creatorId = group.creatorId,
            creatorName = group.creatorName,
            creatorHeadImg = group.creatorHeadImg,
            groupName = group.groupName,
            info = group.info,
            groupImg = group.groupImg,
            createTime = group.createTime,
            userCount = group.userCount,
            maxUserCount = group.maxUserCount,
            joinType = group.joinType,
            readDelete = group.readDelete,
            autoDeleteTime = group.autoDeleteTime,
            type = group.type,
            total = group.total,
            isApply = group.isApply,
            addFriend = group.addFriend,
            allBan = group.allBan,
            groupCode = group.groupCode,
            isNotDisturb = group.isNotDisturb,
            groupType = group.groupType,
            lastMsg = group.lastMsg,
            lastMsgTimeStamp = group.lastMsgTimeStamp,
            lastMsgUserID = group.lastMsgUserID,
            sortOrder = sortOrder,
            updatedAt = System.currentTimeMillis(),
            slowModeLimit = group.slowModeLimit,
        )
    }
}
