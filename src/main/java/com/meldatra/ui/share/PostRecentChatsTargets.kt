/*
 * Replaces the view model's whole target map with the given one, without merging.
 */
package com.meldatra.ui.share

import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.TargetId

// ターゲットマップを設定する。
internal suspend fun postRecentChatsTargets(
    viewModel: UnifiedShareViewModel,
    targetsMap: Map<TargetId, ShareTarget>,
) {
    viewModel._targetsMap.value = targetsMap
}
