package com.meldatra.ui.memberSelection

import com.meldatra.core.entity.kotlin.ShareTarget

/**
 * 成员选择结果的数据结构。
 */
data class MemberSelectionResult(
    val action: MemberSelectionAction,
    val selectedTargets: List<ShareTarget>,
    val extraData: Map<String, Any> = emptyMap()
)
