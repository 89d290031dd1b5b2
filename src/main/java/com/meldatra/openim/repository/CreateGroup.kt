/*
 * Creates a group for the logged-in user: it rejects an empty current user ID, builds GroupInfo
 * from the name, introduction and avatar, removes the caller from the member list, and awaits the
 * SDK result.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.openim.bridge.awaitOpenIM

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupInfo

import timber.log.Timber

/**
 * 创建群。内部过滤掉自己的 UID。
 *
 * @param memberUserIDs 成员 UID 列表（不含自己，自动过滤）
 * @param groupName 群名称
 * @param introduction 群简介
 * @param faceURL 群头像 URL
 * @return 新建群的 groupId（SDK 返回 String，此处转为 Long；非数字则视为错误）
 * @throws IllegalArgumentException 未登录
 */
internal suspend fun IMGroupListRepository.createGroupRequest(
    memberUserIDs: List<String>,
    groupName: String,
    introduction: String,
    faceURL: String,
): Long {
    val currentUserID = VChatCore.openIMClientManager.currentUserID
    if (currentUserID.isEmpty()) throw IllegalArgumentException("OpenIM not logged in")
    val groupInfo = GroupInfo().apply {
        setGroupName(groupName)
        setIntroduction(introduction)
        setFaceURL(faceURL)
        groupType = 2
    }
    // currentUserID goes to createGroup as its own argument, so the caller's UID is removed from
    // the list; duplicate IDs of other users are kept as given.
    val filteredMembers = memberUserIDs.filter { it != currentUserID }
    val result = awaitOpenIM<GroupInfo> { cb ->
        OpenIMClient.getInstance().groupManager.createGroup(
            filteredMembers, emptyList(), groupInfo, currentUserID, cb
        )
    }
    Timber.d("IMGroupListRepository: createGroup success, groupID=${result.groupID}, name=$groupName")
    // A returned ID such as "123" becomes 123L; a null or non-numeric ID such as "abc" makes
    // error() throw IllegalStateException.
    return result.groupID?.toLongOrNull() ?: error("createGroup returned null groupID")
}
