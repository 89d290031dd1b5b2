/*
 * Rebuilds the member list from each group member names state. It stores a userId-keyed alias map
 * and converts every member to a ShareTarget. It then refreshes the selected list through
 * updateSelectedMembers.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import kotlinx.coroutines.flow.FlowCollector

/**
 * 群別名 Flow 收集器
 *
 * 從 GroupMemberNames 模組接收群組用戶數據，更新群別名映射，
 * 並將成員數據轉換為 ShareTarget 列表。
 */
class GroupAliasCollector(private val model: MemberSelectionViewModel) : FlowCollector<GroupMemberNames.State> {
    override suspend fun emit(value: GroupMemberNames.State) {
        // States are ignored unless the view model's data source is "group".
        if (model.dataSource != "group") return

        // If two members share a userId, the later one wins in the alias map.
        val newAliases = value.members.associateBy { it.userId }
        model.groupAliases.value = newAliases

        // 更新成員數據，保持選中狀態
        val currentSelection = model._allMembers.value.associate { it.id to it.selected }
        // Selection survives the rebuild because each flag is looked up by id in the previous
        // list. Enable is false for pre-selected users and for the current user from CacheUtils.
        model._allMembers.value = value.members.map { user ->
            ShareTarget(
                id = user.userId,
                name = user.displayName,
                avatar = user.userHeadImg ?: "",
                false,
                remarkName = user.remarkName ?: "",
                selected = currentSelection[user.userId] == true,
                false,
                joinTime = user.joinTimeMillis,
                enable = !model.preSelectedUserIds.contains(user.userId) && user.userId != CacheUtils.getUID()
            )
        }

        // 更新選中成員列表
        model.updateSelectedMembers()
    }
}
