/*
 * Collects group list emissions from a flow and merges them into the view model's target map,
 * which is keyed by TargetId with the group flag set. Each listed group overwrites its entry with
 * its current name and image. The selected and recent-chat flags of any earlier entry are carried
 * over. Entries for groups missing from the emission stay in the map, and the merged copy is
 * posted back.
 */
package com.meldatra.ui.share

import com.meldatra.core.database.entity.MyGroupListCacheEntity
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.TargetId
import kotlinx.coroutines.flow.FlowCollector

// グループ一覧を受け取り、既存の選択状態を保ったままターゲットマップへ反映する。
class GroupsCollector(
    private val viewModel: UnifiedShareViewModel
) : FlowCollector<List<MyGroupListCacheEntity>> {
    override suspend fun emit(value: List<MyGroupListCacheEntity>) {
        updateGroupTargets(value)
    }

    suspend fun updateGroupTargets(groups: List<MyGroupListCacheEntity>) {
        val currentMapOpt = viewModel._targetsMap.value
        // The map is copied before editing, and a null map starts empty.
        val currentMap = currentMapOpt?.toMutableMap() ?: mutableMapOf()
        groups.forEach { group ->
            val groupId = TargetId(group.groupId, isGroup = true)
            val existingGroupTarget = currentMap[groupId]
            val isSelected = existingGroupTarget?.selected ?: false
            val isHistory = existingGroupTarget?.isRecentChat ?: false
            currentMap[groupId] = ShareTarget(
                group.groupId,
                group.groupName ?: "",
                group.groupImg ?: "",
                true,
                group.groupName ?: "",
                isSelected,
                isHistory,
            )
        }
        viewModel._targetsMap.postValue(currentMap)
    }
}
