/*
 * Sets one target's selected flag. Tags are updated in the original tag list, matched by id. Other
 * targets are updated in the target map, matched by id and group flag.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.TargetId

// 選択状態を更新する。タグはタグ一覧、それ以外はターゲットマップに反映する。
internal suspend fun updateTargetSelection(
    target: ShareTarget,
    viewModel: UnifiedShareViewModel,
    isSelected: Boolean,
) {
    if (target.isTag) {
        val tempTags = viewModel._oringinalTags.value ?: emptyList()
        viewModel._oringinalTags.postValue(tempTags.map {
            // Every tag with a matching id is changed.
            if (it.id == target.id) it.copy(selected = isSelected) else it
        })
    } else {
        val targetId = TargetId(target.id, target.isGroup)
        val currentMap = viewModel._targetsMap.value?.toMutableMap() ?: mutableMapOf()
        val tempTarget = currentMap[targetId]
        // A target missing from the map is ignored, and nothing is posted.
        if (tempTarget != null) {
            currentMap[targetId] = tempTarget.copy(selected = isSelected)
            viewModel._targetsMap.postValue(currentMap)
        }
    }
}
