package com.meldatra.ui.chat.groupDetail.management

import com.meldatra.core.repository.contract.INewMemberCooldownRepository

// Applies the platform state only while the session and group are still the ones it
// was requested for, so a late result for a switched group is dropped.
internal suspend fun GroupManagementViewModel.applyCooldownPlatformState(
  repository: INewMemberCooldownRepository,
  payload: Pair<*, *>,
  groupId: Long,
) {
  // Queried before the check because this suspend call can outlast a session or group switch.
  val enabled = repository.isPlatformEnabled()
  if (payload != currentSessionSnapshot() || groupId != slowGroupId) return
  cooldownPlatformEnabled = enabled
  // Visible only when the platform is enabled and cooldowns can be managed.
  _cooldown.value = _cooldown.value.copy(visible = enabled && cooldownCanManage)
}
