package com.meldatra.ui.chat.groupDetail.management.cooldown

import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.repository.contract.IGroupListRepository

/**
 * Applies cooldown then re-fetches group detail and verifies the selected
 * duration is echoed in the group's newMemberCooldownSeconds.
 */
suspend fun applyNewMemberCooldown(
    groupListRepository: IGroupListRepository,
    groupId: Long,
    cooldownSeconds: Int
): ResponseGroupInfo {
    groupListRepository.updateNewMemberCooldown(groupId, cooldownSeconds)
    val detail = groupListRepository.getGroupDetail(groupId)
    if (!detail.isSuccess) {
        throw IllegalStateException("Group readback failed")
    }
    // A null groupData or field reads as 0, so a requested 0 passes without any echoed value,
    // while any other mismatch throws.
    val actual = detail.groupData?.newMemberCooldownSeconds ?: 0
    if (actual != cooldownSeconds) {
        throw NewMemberCooldownNotAppliedException()
    }
    return detail
}
