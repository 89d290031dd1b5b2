package com.meldatra.ui.chat.groupDetail.management

import kotlinx.coroutines.flow.FlowCollector

// Resets the slow-mode state on each collected value: bumps the generation, cancels
// in-flight work, resets to group 0 with the default state and drops the stale group
// snapshot.
internal class SlowModeResetCollector(private val model: GroupManagementViewModel) : FlowCollector<Long> {
  override suspend fun emit(value: Long) {
    model.slowGeneration++
    model.slowJob?.cancel()
    model.groupChanges?.cancel()
    // From here on, GroupInfoHandler and applyCooldownPlatformState drop results for any group id
    // but 0.
    model.slowGroupId = 0L
    model.rememberedLimit = null
    model.submittingSlowMode = false
    model.refreshAfterSubmit = false
    model._slowMode.value = GroupManagementViewModel.SlowModeUi()
    model.resetCooldown()
    model._groupData.value = null
  }
}
